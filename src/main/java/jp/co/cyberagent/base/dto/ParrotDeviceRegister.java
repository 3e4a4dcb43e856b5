/*
 * Request data: log starts null, and the device object is final, created empty.
 */
package jp.co.cyberagent.base.dto;

/**
 * 端末登録.
 */
public class ParrotDeviceRegister extends Loggable {
    public ParrotLog log;
    public final ParrotUserDevice device = new ParrotUserDevice();
}
