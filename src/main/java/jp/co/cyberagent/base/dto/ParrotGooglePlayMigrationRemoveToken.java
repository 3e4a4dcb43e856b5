/*
 * Reuses the create token's nested GooglePlay type for the auth code, and adds a forceRemove flag
 * that defaults to false.
 */
package jp.co.cyberagent.base.dto;

/**
 * Google Play migration credentials to remove.
 */
public class ParrotGooglePlayMigrationRemoveToken extends Loggable {
    public final ParrotGooglePlayMigrationCreateToken.GooglePlay googlePlay =
            new ParrotGooglePlayMigrationCreateToken.GooglePlay();
    public boolean forceRemove;
}
