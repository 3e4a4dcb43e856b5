/*
 * Request body that creates a Google migration, sending the user's token together with the Google
 * credential it links.
 */
package jp.co.cyberagent.base.dto;

/**
 * Google 引き継ぎの作成.
 */
public class ParrotGoogleMigrationCreate extends Loggable {
    public final ParrotUserToken user = new ParrotUserToken();
    public ParrotGoogleMigrationCreateToken migration = new ParrotGoogleMigrationCreateToken();
}
