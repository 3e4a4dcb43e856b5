package jp.co.cyberagent.base.dto;

import jp.co.cyberagent.base.api.ApiException;

/**
 * The body of a failed API response, turned into the error the caller sees.
 */
public interface ApiFailureResponse {
    ApiException toException(int status, String domainId);

    ApiException toException(int status, String domainId, Throwable e);
}
