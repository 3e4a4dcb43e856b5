package jp.co.cyberagent.base.dto;

import jp.co.cyberagent.base.api.ApiErrorCode;
import jp.co.cyberagent.base.api.ApiException;

/**
 * アドクロス API の失敗時のレスポンス: the error carries the HTTP status; the body has nothing the
 * caller reads.
 *
 * @deprecated 使用非推奨
 */
@Deprecated
public class AdCrossFailureResponse extends Loggable implements ApiFailureResponse {
    @Override
    public ApiException toException(int status, String domainId) {
        return new ApiException(status, ApiErrorCode.Code.UNKNOWN, domainId);
    }

    @Override
    public ApiException toException(int status, String domainId, Throwable e) {
        return new ApiException(status, ApiErrorCode.Code.UNKNOWN, domainId, e);
    }
}
