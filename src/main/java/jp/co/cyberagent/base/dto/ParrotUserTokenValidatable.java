/*
 * Base for responses that carry a user token and are valid when the token exists and validates.
 * Its Filter factories pull out the token object or its string.
 */
package jp.co.cyberagent.base.dto;

import jp.co.cyberagent.base.async.Filter;

/**
 * 認証トークンが存在するレスポンス
 */

public class ParrotUserTokenValidatable extends Loggable implements Validatable {
    public ParrotUserToken user;

    public static <T extends ParrotUserTokenValidatable> Filter<T, ParrotUserToken> toToken() {
        return new Filter<T, ParrotUserToken>() {
            @Override
            public ParrotUserToken filter(T validatable) {
                return validatable.user;
            }
        };
    }


    /**
     * This reads user.token directly, so it expects responses already checked with isValid, and a
     * null user throws NullPointerException.
     */
    public static <T extends ParrotUserTokenValidatable> Filter<T, String> toTokenString() {
        return new Filter<T, String>() {
            @Override
            public String filter(T validatable) {
                return validatable.user.token;
            }
        };
    }

    @Override
    public boolean isValid() {
        return user != null && user.isValid();
    }
}
