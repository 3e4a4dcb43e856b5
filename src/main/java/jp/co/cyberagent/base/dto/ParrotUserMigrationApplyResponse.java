package jp.co.cyberagent.base.dto;

/**
 * ユーザ ID 引き継ぎのレスポンス.
 */
public class ParrotUserMigrationApplyResponse extends ParrotUserTokenValidatable {
}
