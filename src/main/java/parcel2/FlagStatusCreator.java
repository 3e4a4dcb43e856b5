package parcel2;

import android.os.Parcel;
import android.os.Parcelable;

public final class FlagStatusCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = j0.b_2.C(parcel);
        int i = 0;
        boolean z = false;
        // Reads tagged fields until the object's end. Fields may come in any order, unknown ids
        // are skipped, and a missing field keeps its default of false or 0.
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = j0.b_2.u(parcel);
            int fieldId = j0.b_2.n(readHeader);
            if (fieldId == 1) {
                z = j0.b_2.o(parcel, readHeader);
            } else if (fieldId != 2) {
                j0.b_2.B(parcel, readHeader);
            } else {
                i = j0.b_2.w(parcel, readHeader);
            }
        }
        j0.b_2.m(parcel, validateObjectHeader);
        return new FlagStatus(z, i);
    }

    @Override
    public final Object[] newArray(int i) {
        return new FlagStatus[i];
    }

}
