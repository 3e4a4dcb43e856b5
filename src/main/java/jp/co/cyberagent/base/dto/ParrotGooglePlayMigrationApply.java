/*
 * Request that applies a Google Play migration; log stays null until a caller assigns it.
 */
package jp.co.cyberagent.base.dto;

/**
 * Google Play 引き継ぎの申請.
 */
public class ParrotGooglePlayMigrationApply extends Loggable {
    public ParrotLog log;
    public ParrotGooglePlayMigrationCreateToken migration = new ParrotGooglePlayMigrationCreateToken();
}
