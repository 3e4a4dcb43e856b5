package parcel2;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * Writes the PendingIntent as field id 1. IntentHolderCreator reads only that id and skips any
 * other.
 */
public class IntentHolder extends j0.a_2 {
    @NonNull
    public static final Parcelable.Creator<IntentHolder> CREATOR = new IntentHolderCreator();
    private final PendingIntent intent;

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int i) {
        int beginObjectHeader = j0.c_2.a(parcel);
        j0.c_2.t(parcel, 1, getIntent(), i, false);
        j0.c_2.b(parcel, beginObjectHeader);
    }
    public IntentHolder(PendingIntent pendingIntent) {
        this.intent = pendingIntent;
    }

    public PendingIntent getIntent() {
        return this.intent;
    }

}
