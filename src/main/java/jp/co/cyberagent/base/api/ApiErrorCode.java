package jp.co.cyberagent.base.api;

/**
 * アプリ内で利用するエラーコードの一覧.
 *
 */

public interface ApiErrorCode {
    /**
     * エラー文字列.
     */
    interface Code {
        /**
         * 想定外のエラー.
         */
        String UNKNOWN = "unknown";

        /**
         * ネットワーク障害.
         */
        String IO_EXCEPTION = "io.exception";

        /**
         * レスポンスが空.
         */
        String EMPTY_RESPONSE_BODY = "response.body.empty";

        /**
         * レスポンス値が不適切.
         */
        String INVALID_RESPONSE_BODY = "response.body.invalid";

        /**
         * デバイスIDが登録されていない
         */
        String API_DEVICE_EMPTY = "api.device.empty";

        /**
         * 端末間マイグレーション　開始トークンと現在の端末の不一致
         */
        String DEVICE_CONNECT_DEVICE_DIFFER_MIGRATION = "migration.deviceDiffer";

        /**
         * 端末間マイグレーション　開始トークンが見つからない
         */
        String DEVICE_CONNECT_NOT_FOUND_MIGRATION_TOKEN = "migration.notFound";

        /**
         * デバイストークンが登録されていない
         */
        String API_TOKEN_EMPTY = "api.token.empty";

        /**
         * API呼び出しの期限切れ
         */
        String API_EXPIRED = "api.expired";

        /**
         * DB行の追加に失敗した場合
         */
        String DB_INSERTION_FAILED = "db.insertion.failed";

        /**
         * DBの削除に失敗した場合
         */
        String DB_DELETION_FAILED = "db.deletion.failed";

        /**
         * 引数が空の場合
         */
        String EMPTY_REQUIRED_ARGUMENT = "required.argument.empty";

        /**
         * ユーザ権限が無い場合
         */
        String PERMISSION_NOT_GRANTED = "permission.not.granted";

        /**
         * Parrot ステータスが無効な場合
         */
        String INVALID_PARROT_PURCHASE_STATUS = "invalid.parrot.purchase.status";

        /**
         * PBL の不明なエラー
         */
        String PBL_UNKNOWN_ERROR = "pbl.unknown.error";

        /**
         * Response Result Billing Unavailable
         */
        String BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = "billing.response.result.billing.unavailable";

        /**
         * Response Result Developer Error
         */
        String BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = "billing.response.result.developer.error";

        /**
         * Response Result Error
         */
        String BILLING_RESPONSE_RESULT_ERROR = "billing.response.result.error";

        /**
         * Response Result Feature Not Supported
         */
        String BILLING_RESPONSE_RESULT_FEATURE_NOT_SUPPORTED = "billing.response.result.feature.not.supported";

        /**
         * Response Result Item Already Owned
         */
        String BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = "billing.response.result.item.already.owned";

        /**
         * Response Result Item Not Owned
         */
        String BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = "billing.response.result.item.not.owned";

        /**
         * Response Result Item Unavailable
         */
        String BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = "billing.response.result.item.unavailable";

        /**
         * Response Result Service Disconnected
         */
        String BILLING_RESPONSE_RESULT_SERVICE_DISCONNECTED = "billing.response.result.item.service.disconnected";

        /**
         * Response Result Service Timeout
         */
        String BILLING_RESPONSE_RESULT_SERVICE_TIMEOUT = "billing.response.result.item.service.timeout";

        /**
         * Response Result Service Unavailable
         */
        String BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = "billing.response.result.service.unavailable";

        /**
         * Response Result User Canceled
         */
        String BILLING_RESPONSE_RESULT_USER_CANCELED = "billing.response.result.user.canceled";

        /**
         * Billing Description Empty
         */
        String BILLING_DESCRIPTION_EMPTY = "billing.description.empty";

        /**
         * Billing Operation Unfinished
         */
        String BILLING_OPERATION_UNFINISHED = "billing.operation.unfinished";

        /**
         * Billing Object Empty
         */
        String BILLING_OBJECT_EMPTY = "billing.object.empty";

        /**
         * Billing Product Empty
         */
        String BILLING_PRODUCT_EMPTY = "billing.product.empty";

        /**
         * Billing Setup Incomplete
         */
        String BILLING_SETUP_INCOMPLETE = "billing.setup.incomplete";

        /**
         * Billing Transaction Inconsistent
         */
        String BILLING_TRANSACTION_INCONSISTENT = "billing.transaction.inconsistent";
    }

    /**
     * DomainId 一覧.
     */
    public interface DomainId {
        /**
         * プログラムの内部参照であることを識別する.
         */
        String LOCALHOST = "localhost";
    }


    /**
     * ステータスコード.
     */
    interface Status {

        /**
         * 400 Bad Request.
         */
        int BAD_REQUEST = 400;

        /**
         * 401 Unauthorized.
         */
        int UNAUTHORIZED = 401;

        /**
         * 403 Forbidden.
         */
        int FORBIDDEN = 403;

        /**
         * 404 not found.
         */
        int NOT_FOUND = 404;

        /**
         * 408 タイムアウト.
         */
        int TIMEOUT = 408;

        /**
         * データ競合
         */
        int CONFLICT = 409;

        /**
         * 408 タイムアウトの発生.
         */
        int API_EXPIRED = 408;
        /**
         * 500.
         */
        int SERVICE_ERROR = 500;

        /**
         * 501 Not Implemented.
         */
        int SERVICE_NOT_IMPLEMENTED = 501;
        /**
         * 503.
         */
        int SERVICE_UNAVAILABLE = 503;

    }
}
