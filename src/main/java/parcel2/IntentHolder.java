/*
 * Wraps a single PendingIntent so it can be sent as a SafeParcelable. writeToParcel stores it as
 * field 1, and IntentHolderCreator reads field 1 back into a new holder. The constructor accepts
 * whatever intent it is given without checks.
 */
package parcel2;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import parcel.SafeParcelWriter;

public class IntentHolder extends AbstractSafeParcelable {
    @NonNull
    public static final Parcelable.Creator<IntentHolder> CREATOR = new IntentHolderCreator();
    private final PendingIntent intent;

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeParcelable(parcel, 1, getIntent(), flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
    public IntentHolder(PendingIntent pendingIntent) {
        this.intent = pendingIntent;
    }

    public PendingIntent getIntent() {
        return this.intent;
    }

}
