package jp.co.cyberagent.base.dto;

/**
 * 引き継ぎのレスポンス.
 */
public class ParrotMigrationApplyResponse extends ParrotUserTokenValidatable {
}
