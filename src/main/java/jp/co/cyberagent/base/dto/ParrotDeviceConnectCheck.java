package jp.co.cyberagent.base.dto;

/**
 * 端末連携の確認: without a migration, the user's connection is checked.
 */
public class ParrotDeviceConnectCheck extends Loggable {
    public final ParrotUserToken user = new ParrotUserToken();
    public ParrotMigrationIdPass migration = new ParrotMigrationIdPass();
}
