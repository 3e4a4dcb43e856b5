/*
 * The user object is final, so only its fields and the migration object can be changed.
 */
package jp.co.cyberagent.base.dto;

/**
 * ID とパスワードによる引き継ぎの作成.
 */
public class ParrotAccountMigrationCreate extends Loggable {
    public final ParrotUserToken user = new ParrotUserToken();
    public ParrotMigrationIdPass migration = new ParrotMigrationIdPass();
}
