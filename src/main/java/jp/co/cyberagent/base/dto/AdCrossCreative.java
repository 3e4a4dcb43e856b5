/*
 * Holds one creative of a cross-promotion ad: text fields plus a string map of extra options,
 * parceled for Android. Strings go straight into the Parcel. The option map is flattened into a
 * Bundle under indexed keys and rebuilt from those keys on read. getTargetViewOption looks up the
 * target_view entry in that map and passes it to AdCrossOptionTargetView.of.
 */
package jp.co.cyberagent.base.dto;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * クロスプロモにおける広告データの最小単位
 *
 * @deprecated 使用非推奨
 */
@Deprecated
public class AdCrossCreative extends Loggable implements Parcelable {
    public int cid;
    public String text, title, description, html, click_url, img_url;
    public Map<String, String> option;    // 追加情報

    public AdCrossCreative() {
    }

    // parcel

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cid);
        dest.writeString(text);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(html);
        dest.writeString(click_url);
        dest.writeString(img_url);
        // 各エントリはインデックス付きのキーで格納する
        Bundle bundle = new Bundle();
        // A Bundle is written even when option is null or empty. For example, {target_view=x}
        // becomes map_size=1, map_key0=target_view and map_value0=x.
        if (null != option && !option.isEmpty()) {
            bundle.putInt(MAP_SIZE, option.size());
            int index = 0;
            for (Map.Entry<String, String> entry : option.entrySet()) {
                bundle.putString(MAP_KEY + index, entry.getKey());
                bundle.putString(MAP_VALUE + index, entry.getValue());
                index++;
            }
        }
        dest.writeBundle(bundle);
    }

    public AdCrossCreative(Parcel in) {
        cid = in.readInt();
        text = in.readString();
        title = in.readString();
        description = in.readString();
        html = in.readString();
        click_url = in.readString();
        img_url = in.readString();
        Bundle bundle = in.readBundle();
        if (null != bundle) {
            option = new HashMap<>();
            // getInt gives 0 for an absent key, so a map written as null or empty comes back as an
            // empty HashMap rather than null.
            int size = bundle.getInt(MAP_SIZE);
            for (int i = 0; i < size; i++) {
                option.put(bundle.getString(MAP_KEY + i), bundle.getString(MAP_VALUE + i));
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Creator

    public static final Parcelable.Creator<AdCrossCreative> CREATOR
            = new Parcelable.Creator<AdCrossCreative>() {
        @Override
        public AdCrossCreative createFromParcel(Parcel in) {
            return new AdCrossCreative(in);
        }

        @Override
        public AdCrossCreative[] newArray(int size) {
            return new AdCrossCreative[size];
        }
    };

    // public API

    public AdCrossOptionTargetView getTargetViewOption() {
        // This returns null only when there is no map. If target_view is absent, a null string is
        // still passed on to of.
        if (option == null) {
            return null;
        }
        String targetViewString = option.get("target_view");
        return AdCrossOptionTargetView.of(targetViewString);
    }

    // private

    private static final String MAP_SIZE = "map_size";
    private static final String MAP_KEY = "map_key";
    private static final String MAP_VALUE = "map_value";
}
