package jp.co.cyberagent.base.async;

/**
 * Maps a right value to a whole {@link Either}, so that a right may become a left.
 */
public interface EitherFilter<TRight, TRightOut, TLeft> {
    Either<TRightOut, TLeft> filter(TRight right);
}
