/*
 * Rebuilds an IntentHolder by scanning field headers up to the end offset from
 * validateObjectHeader. It unparcels field 1 through PendingIntent.CREATOR and skips every other
 * id. If field 1 is absent, the holder gets a null intent.
 */
package parcel2;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class IntentHolderCreator implements Parcelable.Creator<IntentHolder> {
    @Override
    public final IntentHolder createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        PendingIntent pendingIntent = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            if (SafeParcelReader.getFieldId(header) != 1) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                // createParcelable reads the field's length-prefixed payload and hands it to
                // PendingIntent's own creator.
                pendingIntent = SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
            }
        }
        // Fails if reading overran or fell short of the declared end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new IntentHolder(pendingIntent);
    }

    @Override
    public final IntentHolder[] newArray(int size) {
        return new IntentHolder[size];
    }

}
