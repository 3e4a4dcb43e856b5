/*
 * Applies a migration token sent in migration; log stays null until set.
 */
package jp.co.cyberagent.base.dto;

/**
 * 引き継ぎトークンによる引き継ぎ.
 */
public class ParrotMigrationApply extends Loggable {
    public ParrotLog log;
    public ParrotUserToken migration = new ParrotUserToken();
}
