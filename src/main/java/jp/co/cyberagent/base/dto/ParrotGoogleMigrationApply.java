/*
 * Request body for a Google migration; `migration` starts non-null, `log` starts null.
 */
package jp.co.cyberagent.base.dto;

/**
 * Google 引き継ぎの申請.
 */
public class ParrotGoogleMigrationApply extends Loggable {
    public ParrotLog log;
    public ParrotGoogleMigrationCreateToken migration = new ParrotGoogleMigrationCreateToken();
}
