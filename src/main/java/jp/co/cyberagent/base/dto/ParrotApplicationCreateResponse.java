package jp.co.cyberagent.base.dto;

/**
 * ユーザトークン発行のレスポンス.
 */
public class ParrotApplicationCreateResponse extends ParrotUserTokenValidatable {
}
