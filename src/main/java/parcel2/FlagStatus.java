package parcel2;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * Field ids 1 (enabled) and 2 (level) must stay in step with FlagStatusCreator, which reads them
 * back by id.
 */
public class FlagStatus extends j0.a_2 {
    @NonNull
    public static final Parcelable.Creator<FlagStatus> CREATOR = new FlagStatusCreator();
    private final boolean enabled;
    private final int level;

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int i) {
        int beginObjectHeader = j0.c_2.a(parcel);
        j0.c_2.c(parcel, 1, getEnabled());
        j0.c_2.n(parcel, 2, getLevel());
        j0.c_2.b(parcel, beginObjectHeader);
    }
    public FlagStatus(boolean z, int i) {
        this.enabled = z;
        this.level = i;
    }

    public boolean getEnabled() {
        return this.enabled;
    }
    public int getLevel() {
        return this.level;
    }

}
