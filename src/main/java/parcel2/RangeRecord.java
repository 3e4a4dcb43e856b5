/*
 * Records two ints, an optional start and end time in milliseconds, and a count, parceled as
 * fields 1 to 5 and read back by RangeRecordCreator. The constructor derives a nested Range from
 * the two times. Because the Range itself is never written, the receiving side rebuilds it from
 * the times by the same rule. Range's own constructor also rejects a zero end through
 * Preconditions.
 */
package parcel2;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import parcel.SafeParcelWriter;

public class RangeRecord extends AbstractSafeParcelable {
    @NonNull
    public static final Parcelable.Creator<RangeRecord> CREATOR = new RangeRecordCreator();
    private final int valueA;
    private final int valueB;
    private final Long startMillis;
    private final Long endMillis;
    private final int count;
    /**
     * Not parceled and not exposed by any getter; it exists only as the value derived in the
     * constructor.
     */
    private final Range range;

    public RangeRecord(int valueA, int valueB, Long startMillis, Long endMillis, int count) {
        this.valueA = valueA;
        this.valueB = valueB;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.count = count;
        // A range is only built when both bounds are present and the end is non-zero.
        this.range = ((startMillis == null || endMillis == null) || endMillis == 0L) ? null : new Range(startMillis,endMillis);
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, getValueA());
        SafeParcelWriter.writeInt(parcel, 2, getValueB());
        // Only the raw times go on the wire; range is rebuilt from them when the record is read
        // back.
        SafeParcelWriter.writeLongObject(parcel, 3, startMillis, false);
        SafeParcelWriter.writeLongObject(parcel, 4, endMillis, false);
        SafeParcelWriter.writeInt(parcel, 5, getCount());
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    public int getCount() {
        return this.count;
    }

    public int getValueB() {
        return this.valueB;
    }
    public int getValueA() {
        return this.valueA;
    }

    /**
     * Pairs a start and end bound; it exposes no accessors.
     */
    public static class Range {
        private final long start;
        private final long end;

        Range(long start, long end) {
            // checkNotZero throws IllegalArgumentException for an end of 0; RangeRecord's
            // constructor already avoids that case before calling here.
            Preconditions.checkNotZero(end);
            this.start = start;
            this.end = end;
        }

    }
}
