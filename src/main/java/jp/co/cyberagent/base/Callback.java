package jp.co.cyberagent.base;

/**
 * Receives the outcome of one piece of work: the result, or the error when it failed.
 */
public interface Callback<T, E> {
    void onResult(T result, E error);
}
