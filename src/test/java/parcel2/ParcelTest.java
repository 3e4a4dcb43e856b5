package parcel2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import parcel.ParcelUtils;
import parcel.SafeParcelWriter;

@RunWith(RobolectricTestRunner.class)
public class ParcelTest {

    private static byte[] marshall(SafeParcelable value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    @Test
    public void eachTypeComesBackThroughItsCreator() {
        FlagStatus flag = ParcelUtils.unmarshall(marshall(new FlagStatus(true, 7)), FlagStatus.CREATOR);
        assertTrue(flag.getEnabled());
        assertEquals(7, flag.getLevel());

        LevelFlag level = ParcelUtils.unmarshall(marshall(new LevelFlag(3, true)), LevelFlag.CREATOR);
        assertEquals(3, level.getLevel());
        assertTrue(level.getEnabled());

        RangeRecord range = ParcelUtils.unmarshall(marshall(new RangeRecord(1, 2, 1000L, null, 5)), RangeRecord.CREATOR);
        assertEquals(1, range.getValueA());
        assertEquals(2, range.getValueB());
        assertEquals(5, range.getCount());

        PendingIntent pending = PendingIntent.getBroadcast(RuntimeEnvironment.getApplication(), 1,
                new Intent("parcel.test"), PendingIntent.FLAG_IMMUTABLE);
        Intent carrier = new Intent().putExtra("holder", marshall(new IntentHolder(pending)));
        IntentHolder holder = ParcelUtils.readFromIntent(carrier, "holder", IntentHolder.CREATOR);
        assertEquals(pending, holder.getIntent());
        assertNull(ParcelUtils.readFromIntent(new Intent(), "holder", IntentHolder.CREATOR));
    }

    @Test
    public void unknownFieldsAreSkippedAndMissingOnesKeepDefaults() {
        Parcel parcel = Parcel.obtain();
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 9, 99);
        SafeParcelWriter.writeInt(parcel, 2, 4);
        SafeParcelWriter.writeLongObject(parcel, 8, 5L, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        byte[] bytes = parcel.marshall();
        parcel.recycle();

        FlagStatus flag = ParcelUtils.unmarshall(bytes, FlagStatus.CREATOR);
        assertFalse(flag.getEnabled());
        assertEquals(4, flag.getLevel());
        RangeRecord range = ParcelUtils.unmarshall(bytes, RangeRecord.CREATOR);
        assertEquals(4, range.getValueB());
        assertEquals(0, range.getValueA());
        IntentHolder holder = ParcelUtils.unmarshall(bytes, IntentHolder.CREATOR);
        assertNull(holder.getIntent());
    }
}
