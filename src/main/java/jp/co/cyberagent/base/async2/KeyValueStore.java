/*
 * Finds the column index again on every call. An unknown column name makes getColumnIndexOrThrow
 * throw IllegalArgumentException. The caller must move the cursor to the row before reading.
 */
package jp.co.cyberagent.base.async2;

import android.database.Cursor;

/**
 * Reads the cursor's current row by column name.
 */
public class KeyValueStore {

    private final Cursor mCursor;

    public KeyValueStore(Cursor cursor) {
        mCursor = cursor;
    }

    public String getString(String column) {
        return mCursor.getString(mCursor.getColumnIndexOrThrow(column));
    }

    public int getInt(String column) {
        return mCursor.getInt(mCursor.getColumnIndexOrThrow(column));
    }

    public long getLong(String column) {
        return mCursor.getLong(mCursor.getColumnIndexOrThrow(column));
    }
}
