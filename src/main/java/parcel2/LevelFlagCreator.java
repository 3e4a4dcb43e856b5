/*
 * Rebuilds a LevelFlag by walking field headers up to the object's end offset, taking id 1 as
 * level and id 2 as enabled. Unknown ids are skipped, so extra fields do not break reading. Fields
 * absent from the parcel keep their defaults of 0 and false.
 */
package parcel2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class LevelFlagCreator implements Parcelable.Creator<LevelFlag> {
    @Override
    public final LevelFlag createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int level = 0;
        boolean enabled = false;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                level = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId != 2) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                enabled = SafeParcelReader.readBoolean(parcel, header);
            }
        }
        // Fails when the read position is not exactly at the declared end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new LevelFlag(level, enabled);
    }

    @Override
    public final LevelFlag[] newArray(int size) {
        return new LevelFlag[size];
    }

}
