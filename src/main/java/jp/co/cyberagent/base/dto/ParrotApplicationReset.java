/*
 * Carries only the user token object, created empty and never replaced.
 */
package jp.co.cyberagent.base.dto;

/**
 * ユーザトークンの再発行.
 */
public class ParrotApplicationReset extends Loggable {
    public final ParrotUserToken user = new ParrotUserToken();
}
