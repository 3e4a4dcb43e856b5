/*
 * Request that creates a Google Play migration, sending the user's token, the Google Play auth
 * code and the overwrite flag.
 */
package jp.co.cyberagent.base.dto;

/**
 * Google Play 引き継ぎの作成.
 */
public class ParrotGooglePlayMigrationCreate extends Loggable {
    public final ParrotUserToken user = new ParrotUserToken();
    public ParrotGooglePlayMigrationCreateToken migration = new ParrotGooglePlayMigrationCreateToken();
}
