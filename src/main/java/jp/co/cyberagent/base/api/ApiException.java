package jp.co.cyberagent.base.api;

import androidx.annotation.NonNull;

import jp.co.cyberagent.base.async.AsyncException;

/**
 * API エンドポイントからの結果メッセージをラップする.
 *
 */

public class ApiException extends AsyncException {

    private final int mStatus;
    private final String mCode;
    private final String mDomainId;

    /**
     * コンストラクタ.
     *
     * @param status            HTTP 等のステータスコード
     * @param code              エラーコード
     * @param domainId          エラーコードが評価可能な単位名
     */
    public ApiException(final int status,
                        @NonNull final String code,
                        @NonNull final String domainId) {
        super();
        mStatus = status;
        mCode = code;
        mDomainId = domainId;
    }


    /**
     * コンストラクタ.
     *
     * @param status            HTTP 等のステータスコード
     * @param code              エラーコード
     * @param domainId          エラーコードが評価可能な単位名
     * @param appEx             補足対象となった例外
     */
    public ApiException(final int status,
                        @NonNull final String code,
                        @NonNull final String domainId,
                        @NonNull final Throwable appEx) {
        super(appEx);
        mStatus = status;
        mCode = code;
        mDomainId = domainId;
    }

    /**
     * @return エラーコード
     */
    public @NonNull String getCode() {
        return mCode;
    }

    /**
     * @return エラーコードの評価可能単位名
     */
    public @NonNull String getDomainId() {
        return mDomainId;
    }

    /**
     * @return {@link ApiException} で表されたエラーに対応するステータスコード、{@link ApiErrorCode.Status}
     */
    public int getStatus() {
        return mStatus;
    }

    /**
     * クライアント側で対処可能かを示す。
     *
     * @return ステータスコードが 4xx 台の場合は {@code true}
     */
    public boolean isClientError() {
        // Covers 400 through 499 inclusive, so 408 gives true and 500 gives false. Local DB
        // failures use 500 and are never client errors.
        return mStatus >= 400 && mStatus < 500;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // The cause is left out of this text.
        return "ApiException{" +
                "status=" + mStatus +
                ", code=\"" + mCode + '\"' +
                ", domainId=\"" + mDomainId + '\"' +
                '}';
    }
}
