package jp.co.cyberagent.base.async;

/**
 * Maps a pair of values, such as a result and an error of which one is null, to one value.
 */
public interface BiFilter<A, B, R> {
    R filter(A a, B b);
}
