/*
 * Valid only when device is present and itself passes its own validity check.
 */
package jp.co.cyberagent.base.dto;

/**
 * 端末登録のレスポンス.
 */
public class ParrotRegisterResponse extends Loggable implements Validatable {
    public ParrotDevice device;

    @Override
    public boolean isValid() {
        return device != null && device.isValid();
    }
}
