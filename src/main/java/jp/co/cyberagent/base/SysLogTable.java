/*
 * Maps SysLog records to and from rows of the sys_logs table. toValues copies eight string fields
 * into columns of the same name and stores contents as JSON. create reads those columns back and
 * parses contents into a Map. Both methods, tableName and CREATE_TABLE must use the same nine
 * column names and the same table name, or rows will be written or read under the wrong keys. The
 * table uses the CabaseDatabaseHelper singleton that other tables share, and parses JSON through
 * that helper's readOrProduce.
 */
package jp.co.cyberagent.base;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import jp.co.cyberagent.base.async.Producer;
import jp.co.cyberagent.base.async2.BaseDao;
import jp.co.cyberagent.base.async2.KeyValueStore;
import jp.co.cyberagent.base.dto.mine.SysLog;
import jp.co.cyberagent.base.util.JsonUtil;

/**
 * Each toValues key and create key must match a column name in CREATE_TABLE, and tableName
 * must match its table name. A column added to one place must be added to all three.
 */
class SysLogTable extends BaseDao<SysLog> {
    /**
     * Every column is TEXT, including time, so time values are stored and read back as strings.
     */
    static final String CREATE_TABLE = createTableSql(
            "sys_logs",
            "time TEXT,level TEXT,application_id TEXT,mine_id TEXT,action_type TEXT,device_id TEXT,user_token TEXT,client_ip TEXT,contents TEXT"
    );

    @Override
    @NonNull
    protected HashMap<String, Object> toValues(SysLog data) {
        HashMap<String, Object> values = new HashMap<>();
        values.put("time", data.time);
        values.put("level", data.level);
        values.put("application_id", data.application_id);
        values.put("mine_id", data.mine_id);
        values.put("action_type", data.action_type);
        values.put("device_id", data.device_id);
        values.put("user_token", data.user_token);
        values.put("client_ip", data.client_ip);

        // contents is the only field that is not a plain string, so it is written as JSON text.
        values.put("contents", JsonUtil.toJson(data.contents));
        return values;
    }

    @Override
    @NonNull
    protected SysLog create(KeyValueStore cursor) {
        SysLog entity = new SysLog();
        entity.time = cursor.getString("time");
        entity.level = cursor.getString("level");
        entity.application_id = cursor.getString("application_id");
        entity.mine_id = cursor.getString("mine_id");
        entity.action_type = cursor.getString("action_type");
        entity.device_id = cursor.getString("device_id");
        entity.user_token = cursor.getString("user_token");
        entity.client_ip = cursor.getString("client_ip");

        // If readOrProduce produces a value instead of reading one, contents becomes a new empty
        // HashMap.
        entity.contents = getDatabase().readOrProduce(cursor, "contents", Map.class, new Producer<Map>() {
            @NonNull
            @Override
            public Map produce() {
                return new HashMap<>();
            }
        });
        return entity;
    }

    @Override
    @NonNull
    protected String tableName() {
        return "sys_logs";
    }

    SysLogTable(Context context) {
        super(CabaseDatabaseHelper.getInstance(context));
    }

    /**
     * The cast depends on the constructor passing the CabaseDatabaseHelper singleton to super.
     */
    private CabaseDatabaseHelper getDatabase() {
        return (CabaseDatabaseHelper) helper;
    }
}
