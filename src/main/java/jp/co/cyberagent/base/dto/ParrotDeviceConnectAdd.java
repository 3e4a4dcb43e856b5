/*
 * Carries only the user token object, created empty and never replaced.
 */
package jp.co.cyberagent.base.dto;

/**
 * 端末連携の追加.
 */
public class ParrotDeviceConnectAdd extends Loggable {
    public final ParrotUserToken user = new ParrotUserToken();
}
