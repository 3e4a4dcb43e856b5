/*
 * Request data: log starts null, and migration starts as an empty ParrotMigrationIdPass.
 */
package jp.co.cyberagent.base.dto;

/**
 * ID とパスワードによる引き継ぎの申請.
 */
public class ParrotAccountMigrationApply extends Loggable {
    public ParrotLog log;
    public ParrotMigrationIdPass migration = new ParrotMigrationIdPass();
}
