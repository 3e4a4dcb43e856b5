/*
 * Posts batches of log records as a JSON array to the log endpoint, under the "tr" path followed
 * by a mine id, using the shared API client's request and call plumbing. A success carries no
 * body, and failures decode as MineFailureResponse. The production environment uses the production
 * host; every other environment uses the staging host.
 */
package jp.co.cyberagent.base;

import androidx.annotation.NonNull;

import java.util.List;

import jp.co.cyberagent.base.api.ApiCall;
import jp.co.cyberagent.base.dto.MineFailureResponse;
import jp.co.cyberagent.base.dto.mine.AbstractMineLog;
import jp.co.cyberagent.base.util.JsonUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;

class MineLogApi extends BaseApiClient {

    private static final String TAG = "MineLogApi";

    @NonNull
    public <T extends AbstractMineLog> ApiCall<Void, MineFailureResponse> postLogs(@NonNull List<T> logs) {
        // The mine id comes from the first log, so an empty list throws at get(0), and all entries
        // are sent under that one id.
        String url = newUri("tr")
            .appendPath(logs.get(0).mine_id)
            .toString();

        return newCall(newRequest(url).post(toJsonBody(logs)), Void.class, MineFailureResponse.class);
    }

    @NonNull
    public <T> ApiCall<Void, MineFailureResponse> postLogsById(String mineId, @NonNull List<T> logs) {
        String url = newUri("tr")
                .appendPath(mineId)
                .toString();

        return newCall(newRequest(url).post(toJsonBody(logs)), Void.class, MineFailureResponse.class);
    }

    @NonNull
    private RequestBody toJsonBody(@NonNull Object value) {
        return RequestBody.create(MediaType.parse("application/json;charset=utf-8"), JsonUtil.toJson(value));
    }

    @NonNull
    @Override
    protected String baseUrl(@NonNull Base.Environment environment) {
        switch (environment) {
            case PRODUCT:
                return "https://log.example";
            default:
                return "https://staging.log.example";
        }
    }

    @NonNull
    @Override
    protected String domainIdentifier() {
        return "log.example";
    }
}
