/*
 * Turns bytes back into a parcelable object, either from a byte array given directly or from an
 * intent's byte array extra.
 */
package parcel;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

public final class ParcelUtils {
   @NonNull
   public static <T extends SafeParcelable> T unmarshall(@NonNull byte[] bytes, @NonNull Parcelable.Creator<T> creator) {
      Preconditions.checkNotNull(creator);
      // A pooled parcel is filled with the bytes and rewound to position 0 before the creator
      // reads from it; the parcel is recycled afterwards.
      Parcel parcel = Parcel.obtain();
      parcel.unmarshall(bytes, 0, bytes.length);
      parcel.setDataPosition(0);
      T object = creator.createFromParcel(parcel);
      parcel.recycle();
      return object;
   }

   public static <T extends SafeParcelable> T readFromIntent(@NonNull Intent intent, @NonNull String name, @NonNull Parcelable.Creator<T> creator) {
      byte[] bytes = intent.getByteArrayExtra(name);
      // A missing extra returns null instead of failing.
      return bytes == null ? null : unmarshall(bytes, creator);
   }
}
