/*
 * Wraps the Google Play auth code in a nested googlePlay object beside an overwrite flag, which
 * defaults to false.
 */
package jp.co.cyberagent.base.dto;

/**
 * Google Play migration credentials.
 */
public class ParrotGooglePlayMigrationCreateToken extends Loggable {
    public final GooglePlay googlePlay = new GooglePlay();
    public boolean overwrite;

    public static class GooglePlay extends Loggable {
        public String authCode;
    }
}
