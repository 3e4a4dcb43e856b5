package parcel2;

import android.os.Parcel;
import android.os.Parcelable;

public final class RangeRecordCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = j0.b_2.C(parcel);
        int i = 0;
        int i2 = 0;
        int i3 = 0;
        // If field 3 or 4 is absent the bound stays null, and RangeRecord then builds no range.
        Long l = null;
        Long l2 = null;
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = j0.b_2.u(parcel);
            // Ids 1 to 5 mirror RangeRecord.writeToParcel, and any other id is skipped.
            switch (j0.b_2.n(readHeader)) {
                case 1:
                    i = j0.b_2.w(parcel, readHeader);
                    break;
                case 2:
                    i2 = j0.b_2.w(parcel, readHeader);
                    break;
                case 3:
                    l = j0.b_2.z(parcel, readHeader);
                    break;
                case 4:
                    l2 = j0.b_2.z(parcel, readHeader);
                    break;
                case 5:
                    i3 = j0.b_2.w(parcel, readHeader);
                    break;
                default:
                    j0.b_2.B(parcel, readHeader);
                    break;
            }
        }
        j0.b_2.m(parcel, validateObjectHeader);
        // The constructor recomputes range from the bounds read. For example, start 1000 with end
        // 0 gives a null range.
        return new RangeRecord(i, i2, l, l2, i3);
    }

    @Override
    public final Object[] newArray(int i) {
        return new RangeRecord[i];
    }

}
