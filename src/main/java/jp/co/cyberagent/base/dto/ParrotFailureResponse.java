/*
 * Both toException overloads build a ParrotException from the HTTP status, the parsed code and
 * detail, and the domain; the second overload also keeps the cause. A body with no code falls back
 * to UNKNOWN, while a missing detail is passed on as null.
 */
package jp.co.cyberagent.base.dto;

import jp.co.cyberagent.base.ParrotException;
import jp.co.cyberagent.base.api.ApiErrorCode;
import jp.co.cyberagent.base.api.ApiException;

/**
 * Parrot API の失敗時のレスポンス: the server's error code and detail.
 */
public class ParrotFailureResponse extends Loggable implements ApiFailureResponse {
    public String code;
    public String detail;

    @Override
    public ApiException toException(int status, String domainId) {
        return new ParrotException(status, codeOrUnknown(), detail, domainId);
    }

    @Override
    public ApiException toException(int status, String domainId, Throwable e) {
        return new ParrotException(status, codeOrUnknown(), detail, domainId, e);
    }

    /**
     * For example, a body with a detail but no code gives code UNKNOWN with that detail.
     */
    private String codeOrUnknown() {
        return code == null ? ApiErrorCode.Code.UNKNOWN : code;
    }
}
