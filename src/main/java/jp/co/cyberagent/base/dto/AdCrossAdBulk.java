/*
 * Wraps a list of AdCrossAd results so the whole batch parcels in one call, with each element
 * written and rebuilt through AdCrossAd's own parceling.
 */
package jp.co.cyberagent.base.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 複数広告データのコンテナ
 *
 * @deprecated 使用非推奨
 */
@Deprecated
public class AdCrossAdBulk extends Loggable implements Parcelable {

    public List<AdCrossAd> results;

    public AdCrossAdBulk() {
    }

    // parcel

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(results);
    }

    public AdCrossAdBulk(Parcel in) {
        // Because a new list is filled here, results is never null after unparceling, even if it
        // was null when written.
        results = new ArrayList<>();
        in.readTypedList(results, AdCrossAd.CREATOR);
    }

    public static Parcelable.Creator<AdCrossAdBulk> CREATOR
            = new Parcelable.Creator<AdCrossAdBulk>() {
        @Override
        public AdCrossAdBulk createFromParcel(Parcel in) {
            return new AdCrossAdBulk(in);
        }

        @Override
        public AdCrossAdBulk[] newArray(int size) {
            return new AdCrossAdBulk[size];
        }
    };
}
