package parcel2;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * Same kind of fields as FlagStatus with the ids swapped: level is 1 and enabled is 2, matching
 * LevelFlagCreator.
 */
public class LevelFlag extends j0.a_2 {
    @NonNull
    public static final Parcelable.Creator<LevelFlag> CREATOR = new LevelFlagCreator();
    private final int level;
    private final boolean enabled;

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int i) {
        int beginObjectHeader = j0.c_2.a(parcel);
        j0.c_2.n(parcel, 1, getLevel());
        j0.c_2.c(parcel, 2, this.enabled);
        j0.c_2.b(parcel, beginObjectHeader);
    }
    public LevelFlag(int level, boolean z) {
        this.level = level;
        this.enabled = z;
    }

    public int getLevel() {
        return this.level;
    }

    public final boolean getEnabled() {
        return enabled;
    }

}
