/*
 * The user token object is fixed; the migration starts empty and can be replaced.
 */
package jp.co.cyberagent.base.dto;

/**
 * 端末連携の作成.
 */
public class ParrotDeviceConnectCreate extends Loggable {
    public final ParrotUserToken user = new ParrotUserToken();
    public ParrotMigrationIdPass migration = new ParrotMigrationIdPass();
}
