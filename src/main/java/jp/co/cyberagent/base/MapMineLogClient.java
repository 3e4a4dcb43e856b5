/*
 * Sends stored MapMineLog entries to the mine log API by flattening each one into its raw
 * key/value map. AbstractLogClient supplies the queueing and storage through the dao and calls
 * mineCall with a batch. This class only turns that batch into a single postLogsById request for
 * the current mine's id.
 */
package jp.co.cyberagent.base;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.base.api.ApiCall;
import jp.co.cyberagent.base.async2.AsyncDao;
import jp.co.cyberagent.base.dto.MineFailureResponse;
import jp.co.cyberagent.base.dto.mine.MapMineLog;

public class MapMineLogClient extends AbstractLogClient<MapMineLog> {
    private Mine mine;
    private MineLogApi api;

    public MapMineLogClient(Mine mine, MineLogApi api, AsyncDao<MapMineLog> dao, MapMineLog log) {
        super(mine, api, dao, log);

        this.mine = mine;
        this.api = api;
    }

    @Override
    protected ApiCall<Void, MineFailureResponse> mineCall(List<MapMineLog> logs) {
        // Logs with a null or empty map are dropped here rather than sent. If every log in the
        // batch is empty, an empty list is still posted.
        List<Map<String,Object>> logMaps = new ArrayList<>();
        for (MapMineLog log: logs) {
            if (log.map != null && log.map.size() > 0) {
                logMaps.add(log.map);
            }
        }
        // The mine and api fields duplicate what was passed to super, so that this call can reach
        // them directly.
        return api.postLogsById(mine.mMineId, logMaps);
    }
}
