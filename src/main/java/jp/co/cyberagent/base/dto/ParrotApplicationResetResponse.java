package jp.co.cyberagent.base.dto;

/**
 * ユーザトークン再発行のレスポンス.
 */
public class ParrotApplicationResetResponse extends ParrotUserTokenValidatable {
}
