/*
 * Holds one cross-promotion ad in public fields and carries it across Android Parcels.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order. The
 * nested creatives go through AdCrossCreative's own parceling and its CREATOR. Android rebuilds
 * instances through CREATOR.
 */
package jp.co.cyberagent.base.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * クロスプロモ案件
 *
 * @deprecated 使用非推奨
 */
@Deprecated
public class AdCrossAd extends Loggable implements Parcelable {

    public int status;
    public String type;
    public List<AdCrossCreative> creatives;
    public int pid;
    public int width, height;
    public String target;
    public boolean overlay;
    public int interval;

    public AdCrossAd() {
    }

    // parcel

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format, so a new field must be added at the same position here
        // and in the Parcel constructor.
        dest.writeInt(status);
        dest.writeString(type);
        dest.writeTypedList(creatives);
        dest.writeInt(pid);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(target);
        // The boolean travels as 1 or 0, and reading treats any non-zero int as true.
        dest.writeInt(overlay ? 1 : 0);
        dest.writeInt(interval);
    }

    public AdCrossAd(Parcel in) {
        status = in.readInt();
        type = in.readString();
        // A fresh list is always assigned before filling, so creatives is never null after
        // unparceling.
        creatives = new ArrayList<>();
        in.readTypedList(creatives, AdCrossCreative.CREATOR);
        pid = in.readInt();
        width = in.readInt();
        height = in.readInt();
        target = in.readString();
        overlay = (in.readInt() != 0);
        interval = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static Parcelable.Creator<AdCrossAd> CREATOR
            = new Parcelable.Creator<AdCrossAd>() {
        @Override
        public AdCrossAd createFromParcel(Parcel in) {
            return new AdCrossAd(in);
        }

        @Override
        public AdCrossAd[] newArray(int size) {
            return new AdCrossAd[size];
        }
    };
}
