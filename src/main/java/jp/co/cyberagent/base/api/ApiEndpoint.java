package jp.co.cyberagent.base.api;

import androidx.annotation.NonNull;

/**
 * API の接続先を表す.
 *
 */
public interface ApiEndpoint {

    /**
     * @return ベースとなるエンドポイントの URL
     */
    @NonNull String baseUrl();
}
