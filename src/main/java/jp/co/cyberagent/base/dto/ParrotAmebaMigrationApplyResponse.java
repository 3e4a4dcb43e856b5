package jp.co.cyberagent.base.dto;

/**
 * Ameba 引き継ぎのレスポンス.
 */
public class ParrotAmebaMigrationApplyResponse extends ParrotUserTokenValidatable {
}
