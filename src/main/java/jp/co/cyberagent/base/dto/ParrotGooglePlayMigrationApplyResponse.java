package jp.co.cyberagent.base.dto;

/**
 * Google Play 引き継ぎのレスポンス.
 */
public class ParrotGooglePlayMigrationApplyResponse extends ParrotUserTokenValidatable {
}
