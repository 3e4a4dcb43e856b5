/*
 * Request that checks a Google Play migration, sending the user's token together with the Google
 * Play auth code.
 */
package jp.co.cyberagent.base.dto;

/**
 * Google Play 引き継ぎの確認.
 */
public class ParrotGooglePlayMigrationCheck extends Loggable {
    public final ParrotUserToken user = new ParrotUserToken();
    public ParrotGooglePlayMigrationCreateToken migration = new ParrotGooglePlayMigrationCreateToken();
}
