/*
 * isValid checks only that token is non-null, not what it holds.
 */
package jp.co.cyberagent.base.dto;

/**
 * ユーザトークン.
 */
public class ParrotUserToken extends Loggable implements Validatable {
    public String token;

    @Override
    public boolean isValid() {
        return token != null;
    }
}
