package parcel2;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

public final class IntentHolderCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = j0.b_2.C(parcel);
        // Stays null when field 1 is absent, so getIntent() on the result can return null.
        PendingIntent pendingIntent = null;
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = j0.b_2.u(parcel);
            if (j0.b_2.n(readHeader) != 1) {
                j0.b_2.B(parcel, readHeader);
            } else {
                pendingIntent = j0.b_2.g(parcel, readHeader, PendingIntent.CREATOR);
            }
        }
        j0.b_2.m(parcel, validateObjectHeader);
        return new IntentHolder(pendingIntent);
    }

    @Override
    public final Object[] newArray(int i) {
        return new IntentHolder[i];
    }

}
