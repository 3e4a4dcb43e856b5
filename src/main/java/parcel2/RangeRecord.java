package parcel2;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.l_2;

public class RangeRecord extends j0.a_2 {
    @NonNull
    public static final Parcelable.Creator<RangeRecord> CREATOR = new RangeRecordCreator();
    private final int valueA;
    private final int valueB;
    private final Long startMillis;
    private final Long endMillis;
    private final int count;
    private final Range range;

    /**
     * range is derived and never parcelled. Only the five constructor values are written, so
     * reading goes back through this constructor to rebuild it.
     */
    public RangeRecord(int i, int i2, Long l, Long l2, int i3) {
        this.valueA = i;
        this.valueB = i2;
        this.startMillis = l;
        this.endMillis = l2;
        this.count = i3;
        // A range is only built when both bounds are present and the end is non-zero.
        this.range = ((l == null || l2 == null) || l2 == 0L) ? null : new Range(l,l2);
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int i) {
        int beginObjectHeader = j0.c_2.a(parcel);
        j0.c_2.n(parcel, 1, getValueA());
        j0.c_2.n(parcel, 2, getValueB());
        // startMillis and endMillis may be null, since the creator passes null through when field
        // 3 or 4 is absent.
        j0.c_2.s(parcel, 3, startMillis, false);
        j0.c_2.s(parcel, 4, endMillis, false);
        j0.c_2.n(parcel, 5, getCount());
        j0.c_2.b(parcel, beginObjectHeader);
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
     * Created only from the RangeRecord constructor, and only when both bounds are present and the
     * end is non-zero.
     */
    public static class Range {
        private final long start;
        private final long end;

        Range(long j, long j2) {
            l_2.q(j2);
            this.start = j;
            this.end = j2;
        }

    }
}
