package jp.co.cyberagent.base.async2;

import android.os.Parcel;

/**
 * DAO のメインテーブルとして扱うモデルに適用する。
 *
 */
public class BaseEntity {

    /**
     * このオブジェクトの推奨の DB 主キー.
     */
    long _id = -1;

    /**
     * Constructs default.
     */
    public BaseEntity() {
        // Nothing to do.
    }

    /**
     * Construct from {@link Parcel}.
     *
     * @param in Parcel
     */
    public BaseEntity(final Parcel in) {
        // The id is read first, so a subclass must read its own fields after this constructor runs
        // and write them after super.writeToParcel, in the same order.
        _id = in.readLong();
    }

    /**
     * ID を返す。
     *
     * @return ID
     */
    public long getId() {
        return _id;
    }

    /**
     * ID を設定する。
     *
     * @param id ID
     */
    public void setId(final long id) {
        _id = id;
    }

    /**
     * Write to {@link Parcel}.
     *
     * @param dest  Parcel
     * @param flags フラグ
     */
    protected void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(_id);
    }
}
