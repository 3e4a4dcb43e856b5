package parcel2;

import androidx.annotation.NonNull;

/**
 * Callback that receives a {@link RangeRecord}.
 */
public interface RangeRecordCallback {
  /**
   * Receives a record.
   *
   * @param result The record.
   */
  void onResult(@NonNull RangeRecord result);
}
