/*
 * Rebuilds a FlagStatus by walking field headers up to the object's end offset, taking id 1 as
 * enabled and id 2 as level. Any other id is skipped, so a parcel with extra fields still reads.
 * Fields absent from the parcel keep their defaults of false and 0.
 */
package parcel2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class FlagStatusCreator implements Parcelable.Creator<FlagStatus> {
    @Override
    public final FlagStatus createFromParcel(Parcel parcel) {
        // validateObjectHeader returns the absolute end position of this object, which bounds the
        // loop below.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int level = 0;
        boolean enabled = false;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                enabled = SafeParcelReader.readBoolean(parcel, header);
            } else if (fieldId != 2) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                level = SafeParcelReader.readInt(parcel, header);
            }
        }
        // Fails when reading did not stop exactly at the declared end, which rejects a malformed
        // parcel.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new FlagStatus(enabled, level);
    }

    @Override
    public final FlagStatus[] newArray(int size) {
        return new FlagStatus[size];
    }

}
