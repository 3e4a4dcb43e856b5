/*
 * Applies a migration by user id: uid and migration token together, with log null until set.
 */
package jp.co.cyberagent.base.dto;

/**
 * ユーザ ID による引き継ぎ.
 */
public class ParrotUserMigrationApply extends Loggable {
    public ParrotLog log;
    public final ParrotUserId user = new ParrotUserId();
    public ParrotUserToken migration = new ParrotUserToken();
}
