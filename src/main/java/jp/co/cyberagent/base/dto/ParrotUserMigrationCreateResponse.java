package jp.co.cyberagent.base.dto;

/**
 * ユーザ ID 引き継ぎ発行のレスポンス: the user id and the migration token.
 */
public class ParrotUserMigrationCreateResponse extends Loggable implements Validatable {
    public ParrotUserId user;
    public ParrotUserToken migration;

    @Override
    public boolean isValid() {
        return user != null && user.uid != null && migration != null && migration.isValid();
    }
}
