/*
 * Owns the SQLite database "Cabase.db", which holds three log tables, through one lazily created
 * process-wide instance. It also offers a helper that decodes a JSON value from a key-value row,
 * with a fallback. Any version upgrade drops and recreates all three tables, discarding stored
 * logs, while a downgrade leaves the schema as it is.
 */
package jp.co.cyberagent.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import java.io.IOException;

import jp.co.cyberagent.base.async.Producer;
import jp.co.cyberagent.base.async2.KeyValueStore;
import jp.co.cyberagent.base.util.BLog;
import jp.co.cyberagent.base.util.JsonUtil;

class CabaseDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "CabaseDatabaseHelper";
    private static final int VERSION = 4;

    private static CabaseDatabaseHelper instance;

    public static synchronized CabaseDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton does not hold on to whichever
            // context first asked for it.
            instance = new CabaseDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @NonNull
    protected <T> T readOrProduce(KeyValueStore row, @NonNull String key, @NonNull Class<T> type, @NonNull Producer<T> producer) {
        String json = row.getString(key);
        // A parse failure is logged and falls through to the producer, so a bad stored value is
        // replaced by the producer's result.
        try {
            return JsonUtil.toObject(json, type);
        } catch (IOException e) {
            BLog.w(TAG, "Failed to parse %s: %s", key, json);
        }

        return producer.produce();
    }

    private CabaseDatabaseHelper(Context context) {
        super(context, "Cabase.db", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        BLog.v(TAG, "create table: %s", SysLogTable.CREATE_TABLE);
        db.execSQL(SysLogTable.CREATE_TABLE);
        BLog.v(TAG, "create table: %s", MineLogTable.CREATE_TABLE);
        db.execSQL(MineLogTable.CREATE_TABLE);
        BLog.v(TAG, "create table: %s", MapMineLogTable.CREATE_TABLE);
        db.execSQL(MapMineLogTable.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The old and new version numbers are ignored: each table is dropped if present and
        // recreated from its current definition.
        db.execSQL("DROP TABLE IF EXISTS simple_mine_log");
        db.execSQL(MapMineLogTable.CREATE_TABLE);

        db.execSQL("DROP TABLE IF EXISTS mine_logs");
        db.execSQL(MineLogTable.CREATE_TABLE);

        db.execSQL("DROP TABLE IF EXISTS sys_logs");
        db.execSQL(SysLogTable.CREATE_TABLE);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
