/*
 * Valid only when migration is present and holds a non-null token; otherwise callers must not use
 * it.
 */
package jp.co.cyberagent.base.dto;

/**
 * 引き継ぎトークン発行のレスポンス.
 */
public class ParrotMigrationCreateResponse extends Loggable implements Validatable {
    public ParrotUserToken migration;

    @Override
    public boolean isValid() {
        return migration != null && migration.isValid();
    }
}
