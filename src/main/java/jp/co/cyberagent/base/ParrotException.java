/*
 * ApiException with an optional detail string. Every constructor passes status, code and domain id
 * up, and detail is null unless given. The wrapping constructor copies status, code and domain id
 * from another ApiException, but neither its detail nor its cause.
 */
package jp.co.cyberagent.base;

import androidx.annotation.NonNull;

import jp.co.cyberagent.base.api.ApiException;

public class ParrotException extends ApiException {
  private final String mDetail;

  public ParrotException(@NonNull ApiException e) {
    this(e.getStatus(), e.getCode(), null, e.getDomainId());
  }

  public ParrotException(int status, @NonNull String code, @NonNull String domainId) {
    this(status, code, null, domainId);
  }

  public ParrotException(int status, @NonNull String code, String detail,
                         @NonNull String domainId) {
    super(status, code, domainId);
    mDetail = detail;
  }

  public ParrotException(int status, @NonNull String code, String detail,
                         @NonNull String domainId, @NonNull Throwable throwable) {

    // Only this constructor keeps an underlying throwable as the cause.
    super(status, code, domainId, throwable);
    mDetail = detail;
  }


  public String getDetail() {
    return mDetail;
  }
}
