/*
 * isValid needs a migration with a non-null key; the other migration fields may be null.
 */
package jp.co.cyberagent.base.dto;

/**
 * 端末連携追加のレスポンス: the connect key.
 */
public class ParrotDeviceConnectAddResponse extends Loggable implements Validatable {
    public ParrotMigrationIdPass migration;

    @Override
    public boolean isValid() {
        return migration != null && migration.key != null;
    }
}
