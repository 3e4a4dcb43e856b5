/*
 * Wraps one OkHttp Call and turns its HTTP response into an Either that holds a parsed success
 * body or an ApiException. executeSync gives the result back directly, and executeAsync delivers
 * it to an ApiCallback. Both paths go through convertResponse. It picks the success or failure
 * class from the status and reads the body once in parseResponseBody. Empty, unreadable or invalid
 * bodies become SERVICE_ERROR exceptions tagged with mDomainId. The BodyParser given to
 * setResponseParser decides how text becomes objects, so it has to be set before the call runs.
 */
package jp.co.cyberagent.base.api;

import androidx.annotation.NonNull;

import java.io.IOException;

import jp.co.cyberagent.base.async.Either;
import jp.co.cyberagent.base.dto.ApiFailureResponse;
import jp.co.cyberagent.base.dto.Validatable;
import jp.co.cyberagent.base.util.BLog;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ApiCall<TSuccess, TFailure extends ApiFailureResponse> {
    private static final String TAG = ApiCall.class.getSimpleName();

    private final Call mCall;
    private final String mDomainId;
    private final Class<TSuccess> mSuccessClass;
    private final Class<TFailure> mFailureClass;
    /**
     * Not final, because setResponseParser replaces it. While it is null, parseResponseBody can
     * only cast the raw text.
     */
    private BodyParser mBodyParser;

    public ApiCall(Call call, Class<TSuccess> successClass, Class<TFailure> failureClass, String domainId) {
        mCall = call;
        mSuccessClass = successClass;
        mFailureClass = failureClass;
        mDomainId = domainId;
    }

    private void callbackSuccess(final ApiCallback<TSuccess> callback,
                                 final Response response,
                                 final TSuccess rightValue) {
        if (callback == null) {
            return;
        }
        callback.onResponse(response.request(), response, Either.<TSuccess, ApiException>right(rightValue));
    }

    private Either<TSuccess, ApiException> convertResponse(Response response) {
        final TSuccess body;

        // A null response gives INVALID_RESPONSE_BODY with status 500.
        if (response == null) {
            return Either.left(invalidResponseException(mDomainId));
        } else if (!response.isSuccessful() && !response.isRedirect()) {
            final TFailure responseError;
            try {
                responseError = parseResponseBody(response.body(), mFailureClass);
            } catch (IOException e) {
                return Either.left(invalidResponseException(mDomainId, e));
            }

            if (responseError == null) {
                return Either.left(emptyResponseException(mDomainId));
            }
            return Either.left(responseError.toException(response.code(), mDomainId));
        }

        try {
            body = parseResponseBody(response.body(), mSuccessClass);
            BLog.d(TAG, "received response=%s, body=%s", response, body);
        } catch (IOException e) {
            return Either.left(invalidResponseException(mDomainId, e));
        }
        if (body == null) {
            return Either.left(emptyResponseException(mDomainId));
        }
        // Only bodies that implement Validatable are checked. If isValid returns false, an already
        // parsed body becomes INVALID_RESPONSE_BODY.
        if (!isValid(body)) {
            return Either.left(invalidResponseException(mDomainId));
        }
        return Either.right(body);
    }

    private ApiException invalidResponseException(String domainId) {
        return new ApiException(ApiErrorCode.Status.SERVICE_ERROR,
                ApiErrorCode.Code.INVALID_RESPONSE_BODY,
                domainId);
    }

    private boolean isValid(TSuccess body) {
        if (body instanceof Validatable) {
            return ((Validatable) body).isValid();
        }
        return true;
    }

    private <TResponse> TResponse parseResponseBody(ResponseBody responseBody, Class<TResponse> parsedBodyClass)
            throws IOException {
        if (responseBody == null) {
            return null;
        }
        // string() reads the whole body and closes it, so a response can be parsed only once. An
        // absent or empty text yields null, which convertResponse maps to EMPTY_RESPONSE_BODY.
        final String json = responseBody.string();
        if ("".equalsIgnoreCase(json)) {
            return null;
        }
        if (parsedBodyClass == ResponseBody.class) {
            // The text is already read, so a new body carries it.
            return (TResponse) ResponseBody.create(responseBody.contentType(), json);
        }
        final BodyParser bodyParser = mBodyParser;
        if (bodyParser != null) {
            return bodyParser.parse(json, parsedBodyClass);
        }
        // Without a parser, only a target class that the raw String can be cast to succeeds. For
        // any other class the ClassCastException becomes an IOException, which is reported as
        // INVALID_RESPONSE_BODY.
        try {
            return parsedBodyClass.cast(json);
        } catch (ClassCastException e) {
            throw new IOException("Incompatible json structure against the " +
                    "specified class: " +parsedBodyClass.getCanonicalName(), e);
        }
    }

    @NonNull
    public ApiResponse<TSuccess> executeSync() throws IOException {
        // Blocks the calling thread. A network IOException propagates to the caller here instead
        // of becoming an ApiException, as it does in executeAsync.
        final Response response = mCall.execute();
        final Either<TSuccess, ApiException> either = convertResponse(response);

        return new ApiResponse<>(response, either.right(), either.left());
    }

    private ApiException invalidResponseException(String domainId, Throwable cause) {
        return new ApiException(ApiErrorCode.Status.SERVICE_ERROR,
                ApiErrorCode.Code.INVALID_RESPONSE_BODY,
                domainId, cause);
    }

    private void callbackFailure(final ApiCallback<TSuccess> callback, Request request,
                                 final ApiException ex) {
        if (callback == null) {
            return;
        }
        // Failure callbacks always get a null Response, even when the server did answer with an
        // error status.
        callback.onResponse(request, null, Either.<TSuccess, ApiException>left(ex));
    }

    private ApiException emptyResponseException(String domainId) {
        return new ApiException(ApiErrorCode.Status.SERVICE_ERROR,
                ApiErrorCode.Code.EMPTY_RESPONSE_BODY,
                domainId);
    }

    public void executeAsync(final ApiCallback<TSuccess> callback) {
        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException appEx) {
                BLog.d(TAG, "failed request=%s", call.request());
                BLog.d(TAG, appEx);

                // With no response at all, the error is reported as status 503 with code
                // request.failure, and the IOException is kept as the cause.
                final ApiException ex = new ApiException(ApiErrorCode.Status.SERVICE_UNAVAILABLE,
                        "request.failure",
                        mDomainId,
                        appEx);
                callbackFailure(callback, call.request(), ex);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Either<TSuccess, ApiException> either = convertResponse(response);

                if (either.isRight()) {
                    callbackSuccess(callback, response, either.right());
                } else {
                    callbackFailure(callback, response.request(), either.left());
                }
            }
        });
    }

    /**
     * Returns this so it can be chained after the constructor, as BaseApi.newCall does.
     */
    public ApiCall<TSuccess, TFailure> setResponseParser(BodyParser bodyParser) {
        mBodyParser = bodyParser;
        return this;
    }
}
