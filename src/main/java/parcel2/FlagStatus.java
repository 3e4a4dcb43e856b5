/*
 * Holds an immutable pair of an enabled flag and an integer level that can be sent across
 * processes as a SafeParcelable. writeToParcel writes enabled as field 1 and level as field 2
 * inside an object header, and FlagStatusCreator reads those ids back. The field ids here and in
 * the creator must stay in step.
 */
package parcel2;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import parcel.SafeParcelWriter;

public class FlagStatus extends AbstractSafeParcelable {
    /**
     * Android locates the unparceling creator through this static field, which must be named
     * CREATOR.
     */
    @NonNull
    public static final Parcelable.Creator<FlagStatus> CREATOR = new FlagStatusCreator();
    private final boolean enabled;
    private final int level;

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeBoolean(parcel, 1, getEnabled());
        SafeParcelWriter.writeInt(parcel, 2, getLevel());
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
    public FlagStatus(boolean enabled, int level) {
        this.enabled = enabled;
        this.level = level;
    }

    public boolean getEnabled() {
        return this.enabled;
    }
    public int getLevel() {
        return this.level;
    }

}
