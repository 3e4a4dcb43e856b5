/*
 * Request data: log starts null, and migration starts as an empty ParrotMigrationIdPass.
 */
package jp.co.cyberagent.base.dto;

/**
 * 端末連携の切り替え.
 */
public class ParrotDeviceConnectSwitch extends Loggable {
    public ParrotLog log;
    public ParrotMigrationIdPass migration = new ParrotMigrationIdPass();
}
