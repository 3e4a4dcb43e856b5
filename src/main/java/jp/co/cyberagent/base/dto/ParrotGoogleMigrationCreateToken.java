/*
 * Carries the Google credential string and an overwrite flag, false unless set.
 */
package jp.co.cyberagent.base.dto;

/**
 * Google migration credentials.
 */
public class ParrotGoogleMigrationCreateToken extends Loggable {
    public String google;
    public boolean overwrite;
}
