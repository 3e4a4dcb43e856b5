package parcel2;

import android.os.Parcel;
import android.os.Parcelable;

public final class LevelFlagCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = j0.b_2.C(parcel);
        int i = 0;
        boolean z = false;
        // The ids are the reverse of FlagStatusCreator: 1 is the int level and 2 the boolean.
        // Unknown ids are skipped, and absent fields stay 0 or false.
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = j0.b_2.u(parcel);
            int fieldId = j0.b_2.n(readHeader);
            if (fieldId == 1) {
                i = j0.b_2.w(parcel, readHeader);
            } else if (fieldId != 2) {
                j0.b_2.B(parcel, readHeader);
            } else {
                z = j0.b_2.o(parcel, readHeader);
            }
        }
        j0.b_2.m(parcel, validateObjectHeader);
        return new LevelFlag(i, z);
    }

    @Override
    public final Object[] newArray(int i) {
        return new LevelFlag[i];
    }

}
