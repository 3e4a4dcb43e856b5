/*
 * Generic SQLite access for entities with a numeric _id. Subclasses name the table and map
 * entities to and from column values, while insert, query and delete build their own SQL and run
 * it on the helper's writable database. Inserts and deletes run inside a transaction, log and
 * swallow exceptions, and report failure as -1 or false. Queries log SQL errors and return the
 * rows read so far. The _id column is handled here, so subclass mappings need not carry it.
 */
package jp.co.cyberagent.base.async2;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.cyberagent.base.util.BLog;

/**
 * Data Access Object.
 * {@link T} の型に基づいて、DB 操作を行う。
 *
 */
public abstract class BaseDao<T extends BaseEntity> {

    public static final String TAG = "BaseDao";

    /**
     * SQLiteOpenHelper
     */
    protected final SQLiteOpenHelper helper;

    /**
     * Constructs with {@link SQLiteOpenHelper}.
     *
     * @param helper SQLiteOpenHelper
     */
    public BaseDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /**
     * For example, createTableSql("memo", "body TEXT") gives CREATE TABLE IF NOT EXISTS memo(_id
     * INTEGER PRIMARY KEY NOT NULL,body TEXT).
     */
    protected static String createTableSql(final String table, final String columns) {
        return "CREATE TABLE IF NOT EXISTS " + table + "(_id INTEGER PRIMARY KEY NOT NULL," + columns + ")";
    }

    /**
     * データベーステーブル名を返す。
     *
     * @return テーブル名
     */
    protected abstract String tableName();

    /**
     * {@link T} をテーブルに対応した値に変換する。
     *
     * @param source 元のデータ
     * @return DB 値
     */
    protected abstract HashMap<String, Object> toValues(final T source);

    /**
     * {@link KeyValueStore} による値参照結果を {@link T} に変換する。
     *
     * @param row 取得された行
     * @return {@link T}
     */
    protected abstract T create(KeyValueStore row);

    /**
     * DB に {@link T} を挿入する。
     *
     * @param source 元のデータ
     * @return 挿入されたデータの ID
     */
    public long insert(final T source) {

        final SQLiteDatabase db = helper.getWritableDatabase();
        // Stays -1 if toValuesWithId or insertRow throws, and AsyncDao reports that as
        // DB_INSERTION_FAILED.
        long insertedId = -1;

        db.beginTransaction();
        try {
            HashMap<String, Object> values = toValuesWithId(source);
            insertedId = insertRow(db, tableName(), null, values);
            // IDをセットして返す
            if (insertedId >= 0) {
                source._id = insertedId;
            }
            // Reached only when nothing threw. endTransaction then commits, and otherwise it rolls
            // back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            BLog.e(TAG, e);
        } finally {
            db.endTransaction();
        }

        return insertedId;
    }

    /**
     * {@link #create(KeyValueStore)} のボトムアップメソッド。
     *
     * @param cursor 参照する行をさしたカーソル
     * @return 参照結果
     */
    protected T load(final KeyValueStore cursor) {
        T result = create(cursor);
        // Overwrites whatever create set, so subclasses do not need to read the id column
        // themselves.
        result._id = cursor.getLong(idColumn());
        return result;
    }

    /**
     * {@link #toValues(BaseEntity)} のボトムアップメソッド。
     *
     * @param source 元のデータ
     * @return DB 値
     */
    protected HashMap<String, Object> toValuesWithId(final T source) {
        HashMap<String, Object> values = toValues(source);
        // An entity still at -1 leaves _id out and lets SQLite assign the row id. An entity
        // carrying an id already in the table makes the insert fail, and insert returns -1.
        if (source._id >= 0) {
            values.put(idColumn(), source._id);
        }
        return values;
    }

    /**
     * id 列を返す。
     *
     * @return id 列名
     */
    protected String idColumn() {
        return "_id";
    }

    /**
     * 件数を指定して値を取得する。
     *
     * @param limit 取得数
     * @return 参照結果
     */
    public List<T> findLimit(final int limit) {
        // The limit is concatenated into the SQL, so findLimit(20) runs SELECT * FROM table LIMIT
        // 20. A negative value removes the cap in SQLite.
        return query(" LIMIT " + limit);
    }


    /**
     * SQL の条件を指定して{@link android.database.Cursor} による値取得。
     *
     * @param tail テーブル名以降の任意の SQL
     * @return 参照結果
     */
    protected List<T> query(final String tail) {
        final List<T> result = new ArrayList<>();

        StringBuilder query = new StringBuilder();
        query.append("SELECT * ");
        query.append("FROM ");
        query.append(tableName());
        // tail is appended as is, with no bind arguments. A null or empty tail reads the whole
        // table.
        if (!TextUtils.isEmpty(tail)) {
            query.append(' ').append(tail);
        }

        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query.toString(), null);
            // moveToFirst is false on an empty result, which gives an empty list. Each row is
            // wrapped in a KeyValueStore and passed through load.
            for (boolean next = cursor.moveToFirst(); next; next = cursor.moveToNext()) {
                result.add(load(new KeyValueStore(cursor)));
            }
        } catch (SQLException e) {
            BLog.e(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 指定した ID のデータを削除する。
     *
     * @param id ID
     * @return 成功した場合は {@code true}
     */
    public boolean deleteById(final long id) {
        // The id is bound as text, so 42 becomes "42" for the placeholder in "_id = ? ".
        return deleteWhere(idColumn() + " = ? ", new String[]{Long.toString(id)});
    }

    /**
     * 条件を指定してデータを削除する。
     *
     * @param whereClause 条件文
     * @param whereArgs   条件引数
     * @return 成功した場合は {@code true}
     */
    protected boolean deleteWhere(String whereClause, String[] whereArgs) {
        final SQLiteDatabase db = helper.getWritableDatabase();
        boolean success = false;

        db.beginTransaction();
        try {
            // An exception here leaves success false and skips setTransactionSuccessful, so the
            // delete is rolled back.
            success = deleteRows(db, tableName(), whereClause, whereArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            BLog.e(TAG, e);
        } finally {
            db.endTransaction();
        }

        return success;
    }

    /**
     * SQLiteDatabase#insert 相当。
     *
     * @param db          {@link SQLiteDatabase} を識別する
     * @param table       テーブル名
     * @param nullColumn  空カラム名
     * @param initialVals 初期値
     * @return 挿入された ID
     */
    protected long insertRow(SQLiteDatabase db,
                       String table, String nullColumn, HashMap<String, Object> initialVals) {
        // 入力の null チェック
        if (table == null || initialVals == null) {
            return -1;
        }

        final StringBuilder sql = new StringBuilder();
        sql.append("INSERT");
        sql.append(" INTO ");
        sql.append(table);
        sql.append('(');

        Object[] bindArgs = null;
        int size = (initialVals != null && initialVals.size() > 0)
                ? initialVals.size() : 0;
        if (size > 0) {
            bindArgs = new Object[size];
            int i = 0;
            // Column names and bindArgs are filled in the same pass, so position i matches in
            // both. HashMap order is arbitrary, so {_id=5, body=x} may give INSERT INTO
            // memo(body,_id) VALUES (?,?).
            for (String colName : initialVals.keySet()) {
                sql.append((i > 0) ? "," : "");
                sql.append(colName);
                bindArgs[i++] = initialVals.get(colName);
            }
            sql.append(')');
            sql.append(" VALUES (");
            for (i = 0; i < size; i++) {
                sql.append((i > 0) ? ",?" : "?");
            }
        } else {
            // An empty map inserts NULL into nullColumn only. For example, nullColumn "body" gives
            // INSERT INTO memo(body) VALUES (NULL).
            sql.append(nullColumn + ") VALUES (NULL");
        }
        sql.append(')');

        SQLiteStatement statement = db.compileStatement(sql.toString());
        try {
            if (bindArgs != null) {
                int bindArgsSize = bindArgs.length;
                for (int i = 0; i < bindArgsSize; i++) {
                    Object bindArg = bindArgs[i];
                    // Parameter indexes start at 1. null binds NULL, byte[] binds a blob, and any
                    // other value binds its toString text, so a long 5 is bound as "5" and SQLite
                    // column affinity does the conversion.
                    if (bindArg == null) {
                        statement.bindNull(i + 1);
                    } else if (bindArg instanceof byte[]) {
                        statement.bindBlob(i + 1, (byte[]) bindArg);
                    } else {
                        statement.bindString(i + 1, bindArg.toString());
                    }
                }
            }
            // Returns the new row id. The finally block closes the statement even when execution
            // throws.
            return statement.executeInsert();
        } finally {
            statement.close();
        }
    }

    /**
     * SQLiteDatabase#delete 相当。
     *
     * @param db          {@link SQLiteDatabase} を識別する
     * @param table       テーブル名
     * @param whereClause 条件文
     * @param whereArgs   条件引数
     * @return 成功した場合は {@code true}
     */
    protected boolean deleteRows(SQLiteDatabase db, String table, String whereClause, String[] whereArgs) {
        if (table == null) {
            return false;
        }

        final StringBuilder sql = new StringBuilder();
        sql.append("DELETE FROM ");
        sql.append(table);

        // An empty where clause deletes every row in the table.
        if (!TextUtils.isEmpty(whereClause)) {
            sql.append(" WHERE ");
            sql.append(whereClause);
        }

        SQLiteStatement statement = db.compileStatement(sql.toString());
        try {
            if (whereArgs != null) {
                int bindArgsSize = whereArgs.length;
                for (int i = 0; i < bindArgsSize; i++) {
                    String bindArg = whereArgs[i];
                    if (bindArg == null) {
                        statement.bindNull(i + 1);
                    } else {
                        statement.bindString(i + 1, bindArg.toString());
                    }
                }
            }
            statement.execute();
        } finally {
            statement.close();
        }
        // Returns true whenever execute completes, however many rows matched. Errors arrive as
        // exceptions, which deleteWhere handles.
        return true;
    }
}
