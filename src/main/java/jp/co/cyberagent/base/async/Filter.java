package jp.co.cyberagent.base.async;

/**
 * Maps a success value to another value.
 */
public interface Filter<TIn, TOut> {
    TOut filter(TIn result);
}
