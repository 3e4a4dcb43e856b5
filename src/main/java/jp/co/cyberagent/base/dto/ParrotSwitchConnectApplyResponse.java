package jp.co.cyberagent.base.dto;

/**
 * 端末連携切り替えのレスポンス.
 */
public class ParrotSwitchConnectApplyResponse extends ParrotUserTokenValidatable {
}
