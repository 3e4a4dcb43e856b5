/*
 * Account migration response, valid only when its user token is present and itself valid.
 */
package jp.co.cyberagent.base.dto;

/**
 * 引き継ぎ申請のレスポンス
 */

public class ParrotAccountMigrationApplyResponse extends Loggable implements Validatable {
    public ParrotUserToken user;

    @Override
    public boolean isValid() {
        return user != null && user.isValid();
    }
}
