/*
 * Both the user token object and the device object are final, created empty.
 */
package jp.co.cyberagent.base.dto;

/**
 * 端末情報の更新.
 */
public class ParrotDeviceUpdate extends Loggable {
    public final ParrotUserToken user = new ParrotUserToken();
    public final ParrotUserDevice device = new ParrotUserDevice();
}
