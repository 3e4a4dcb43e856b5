package jp.co.cyberagent.base.bridge;

/**
 * How Bridge answers the engine: the id of the call, and the result and the error as JSON, where
 * null means absent.
 */
public interface Callback {
    void onResult(int callbackId, String result, String error);
}
