/*
 * Turns a failed API call's response code and message, optionally with the causing Throwable, into
 * a BaseApiException returned as an ApiException.
 */
package jp.co.cyberagent.base.dto;

import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.BaseApiException;

/**
 * マインを通した API の失敗時のレスポンス変換
 */

public class MineFailureResponse implements ApiFailureResponse {
    @Override
    public ApiException toException(int responseCode, String message) {
        return new BaseApiException(responseCode, message);
    }

    @Override
    public ApiException toException(int responseCode, String message, Throwable e) {
        return new BaseApiException(responseCode, message, e);
    }
}
