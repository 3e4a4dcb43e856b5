package jp.co.cyberagent.base.async;

/**
 * Maps a failure to another failure: a {@link Filter} applied to the error side.
 */
public interface ExceptionFilter<E, EOut> extends Filter<E, EOut> {
    @Override
    EOut filter(E e);
}
