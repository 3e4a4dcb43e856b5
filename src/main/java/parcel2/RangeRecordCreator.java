/*
 * Rebuilds a RangeRecord from a SafeParcelable stream. It maps ids 1 to 5 onto valueA, valueB,
 * startMillis, endMillis and count, matching the ids RangeRecord writes, and skips unknown ids.
 * Missing int fields default to 0 and missing times stay null. Passing these through the
 * RangeRecord constructor then gives a null Range whenever either time is missing, for example
 * when only field 3 was written.
 */
package parcel2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class RangeRecordCreator implements Parcelable.Creator<RangeRecord> {
    @Override
    public final RangeRecord createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int valueA = 0;
        int valueB = 0;
        int count = 0;
        Long startMillis = null;
        Long endMillis = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    valueA = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    valueB = SafeParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    // readLongObject yields a Long rather than a long, which keeps an absent time
                    // distinct from 0.
                    startMillis = SafeParcelReader.readLongObject(parcel, header);
                    break;
                case 4:
                    endMillis = SafeParcelReader.readLongObject(parcel, header);
                    break;
                case 5:
                    count = SafeParcelReader.readInt(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Fails when the read position is not exactly at the declared end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new RangeRecord(valueA, valueB, startMillis, endMillis, count);
    }

    @Override
    public final RangeRecord[] newArray(int size) {
        return new RangeRecord[size];
    }

}
