/*
 * Stores MapMineLog entries in a SQLite table where each row keeps the whole map as one JSON text
 * column. toValues serializes the map on write, and create rebuilds it on read. The table shares
 * the CabaseDatabaseHelper singleton with the other tables, so all of them use the same database.
 */
package jp.co.cyberagent.base;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import jp.co.cyberagent.base.async.Producer;
import jp.co.cyberagent.base.async2.BaseDao;
import jp.co.cyberagent.base.async2.KeyValueStore;
import jp.co.cyberagent.base.dto.mine.MapMineLog;
import jp.co.cyberagent.base.util.JsonUtil;

/**
 * Keeps each log as one JSON text column. The name here and in tableName must match
 * CREATE_TABLE.
 */
public class MapMineLogTable extends BaseDao<MapMineLog> {
    static final String CREATE_TABLE = BaseDao.createTableSql(
            "simple_mine_log",
            "map TEXT"
    );

    @Override
    protected HashMap<String, Object> toValues(MapMineLog log) {
        HashMap<String, Object> values = new HashMap<>();
        // The map is stored as JSON text, and create parses that text back with readOrProduce.
        values.put("map", JsonUtil.toJson(log.map));
        return values;
    }

    @Override
    protected MapMineLog create(KeyValueStore cursor) {
        MapMineLog entity = new MapMineLog();
        // The Producer supplies a new empty HashMap as the fallback value.
        // MapMineLogClient.mineCall later skips an entry whose map is empty, so such a row is
        // never uploaded.
        entity.map = getDatabase().readOrProduce(cursor, "map", Map.class, new Producer<Map>() {
            @NonNull
            @Override
            public Map produce() {
                return new HashMap<>();
            }
        });
        return entity;
    }

    @Override
    protected String tableName() {
        return "simple_mine_log";
    }


    MapMineLogTable(Context context) {
        // getInstance returns the helper shared by every table in this database.
        super(CabaseDatabaseHelper.getInstance(context));
    }

    private CabaseDatabaseHelper getDatabase() {
        // The cast holds because the constructor always passes a CabaseDatabaseHelper to super.
        return (CabaseDatabaseHelper) helper;
    }
}
