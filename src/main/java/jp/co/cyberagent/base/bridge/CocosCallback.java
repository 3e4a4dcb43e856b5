package jp.co.cyberagent.base.bridge;

/**
 * Cocosへのコールバック
 */

public class CocosCallback implements Callback {

    private int mCallbackId;
    private NativeCallback mNativeCallback;

    private static class NativeCallback {
        protected native void onResult(int callbackId, String data, String error);
    }

    public CocosCallback(int callbackId) {
        mCallbackId = callbackId;
        mNativeCallback = new NativeCallback();
    }

    @Override
    public void onResult(int callbackId, String data, String error) {
        // The native side is told which call this is only by the id given to the constructor;
        // callbackId is not passed on.
        mNativeCallback.onResult(mCallbackId, data, error);
    }
}
