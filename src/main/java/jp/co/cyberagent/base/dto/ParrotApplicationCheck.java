/*
 * Carries only the user token object, created empty and never replaced.
 */
package jp.co.cyberagent.base.dto;

/**
 * ユーザトークンの確認.
 */
public class ParrotApplicationCheck extends Loggable {
    public final ParrotUserToken user = new ParrotUserToken();
}
