/*
 * isValid is false when migration is absent or has no key; a key alone is enough.
 */
package jp.co.cyberagent.base.dto;

/**
 * 端末連携作成のレスポンス: the connect key.
 */
public class ParrotDeviceConnectCreateResponse extends Loggable implements Validatable {
    public ParrotMigrationIdPass migration;

    @Override
    public boolean isValid() {
        return migration != null && migration.key != null;
    }
}
