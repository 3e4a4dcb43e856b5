package jp.co.cyberagent.base.dto;

/**
 * Google 引き継ぎのレスポンス.
 */
public class ParrotGoogleMigrationApplyResponse extends ParrotUserTokenValidatable {
}
