package jp.co.cyberagent.base.bridge;

/**
 * Cocosへのコールバック
 */

public class CocosCallback implements Callback {

    private int mCallbackId;
    private NativeCallback mNativeCallback;

    private static class NativeCallback {
        protected native void onResult(int callbackId, String data, String ksid);
    }

    public CocosCallback(int callbackId) {
        mCallbackId = callbackId;
        mNativeCallback = new NativeCallback();
    }

    @Override
    public void onResult(int errorCode, String data, String ksid) {
        // The native side is told which call this is only by the id given to the constructor;
        // errorCode is not passed on.
        mNativeCallback.onResult(mCallbackId, data, ksid);
    }
}
