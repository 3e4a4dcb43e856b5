package jp.co.cyberagent.base.async;

/**
 * Maps a success value to the next {@link Async} of the chain: a {@link Filter} whose output is an
 * {@link Async}.
 */
public interface AsyncFilter<TIn, TOut, E extends AsyncException> extends Filter<TIn, Async<TOut, E>> {
    @Override
    Async<TOut, E> filter(TIn result);
}
