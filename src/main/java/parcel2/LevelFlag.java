/*
 * Holds an immutable pair of an integer level and an enabled flag, parceled as a SafeParcelable
 * and read back by LevelFlagCreator. It carries the same data as FlagStatus with the ids swapped:
 * level is field 1 and enabled is field 2. The two classes therefore cannot read each other's
 * parcels correctly.
 */
package parcel2;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import parcel.SafeParcelWriter;

public class LevelFlag extends AbstractSafeParcelable {
    @NonNull
    public static final Parcelable.Creator<LevelFlag> CREATOR = new LevelFlagCreator();
    private final int level;
    private final boolean enabled;

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, getLevel());
        SafeParcelWriter.writeBoolean(parcel, 2, this.enabled);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
    public LevelFlag(int level, boolean enabled) {
        this.level = level;
        this.enabled = enabled;
    }

    public int getLevel() {
        return this.level;
    }

    public final boolean getEnabled() {
        return enabled;
    }

}
