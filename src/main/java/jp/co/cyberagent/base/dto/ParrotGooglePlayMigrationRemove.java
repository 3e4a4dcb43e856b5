/*
 * Request that removes a Google Play migration, sending the user's token together with the
 * credentials to remove.
 */
package jp.co.cyberagent.base.dto;

/**
 * Google Play 引き継ぎの削除.
 */
public class ParrotGooglePlayMigrationRemove extends Loggable {
    public final ParrotUserToken user = new ParrotUserToken();
    public ParrotGooglePlayMigrationRemoveToken migration = new ParrotGooglePlayMigrationRemoveToken();
}
