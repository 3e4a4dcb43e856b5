/*
 * Pins the parsing rules of this package's Utils under Robolectric, which supplies
 * android.graphics.Color. ISO 8601 dates must carry milliseconds and a Z, and colours are eight
 * hex digits read as RRGGBBAA. UUIDs are hex in 8-4-4-4-12 groups, and doubles come only from
 * numbers or numeric text and count as valid only when finite.
 */
package io.repro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Color;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void iso8601DatesNeedMillisecondsAndZAndConvertInUtc() {
        Date date = Utils.parseStringAsISO8601FormatDate("2020-01-02T03:04:05.678Z");
        assertEquals("2020-01-02T03:04:05.678Z", Utils.formatDateInISO8601(date));
        // The converter drops separators and the zone: 2020-01-02T03:04:05.678Z becomes
        // 20200102030405678.
        assertEquals("20200102030405678", Utils.convertISO8601ToyyyyMMddHHmmssSSS("2020-01-02T03:04:05.678Z"));
        // Without milliseconds the text is rejected with null, not an exception.
        assertNull(Utils.parseStringAsISO8601FormatDate("2020-01-02T03:04:05Z"));
        assertNull(Utils.convertISO8601ToyyyyMMddHHmmssSSS("2020-01-02"));
    }

    @Test
    public void colourIsEightHexDigitsRRGGBBAA() {
        // 12345680 reads as red 0x12, green 0x34, blue 0x56 and alpha 0x80, so alpha is the last
        // pair.
        assertEquals(Color.argb(0x80, 0x12, 0x34, 0x56), Utils.parseColor("12345680"));
        // 123456 fails on length and 1234567G on a non-hex digit; both must throw
        // NumberFormatException.
        for (String bad : new String[] {"123456", "1234567G"}) {
            try {
                Utils.parseColor(bad);
                fail(bad);
            } catch (NumberFormatException expected) {
            }
        }
    }

    @Test
    public void uuidIsHexGroupedEightFourFourFourTwelve() {
        assertTrue(Utils.isValidUUIDFormat("0123abcd-ABCD-4ef0-89ab-0123456789ef"));
        assertFalse(Utils.isValidUUIDFormat(null));
        // These fail by a last group one digit short, a 0 where a hyphen belongs, and a g that is
        // not hex.
        assertFalse(Utils.isValidUUIDFormat("0123abcd-ABCD-4ef0-89ab-0123456789e"));
        assertFalse(Utils.isValidUUIDFormat("0123abcd0ABCD-4ef0-89ab-0123456789ef"));
        assertFalse(Utils.isValidUUIDFormat("0123abcg-ABCD-4ef0-89ab-0123456789ef"));
    }

    @Test
    public void doublesComeFromNumbersAndTextAndMustBeFinite() {
        assertEquals(1.5, Utils.convertToDouble("1.5"), 0);
        assertEquals(2.0, Utils.convertToDouble(2), 0);
        assertNull(Utils.convertToDouble("abc"));
        // A Boolean is neither a number nor text, so it gives null.
        assertNull(Utils.convertToDouble(Boolean.TRUE));
        assertTrue(Utils.isValidDoubleValue(1.5));
        assertFalse(Utils.isValidDoubleValue(null));
        // Whether NaN text converts to NaN or to null, the result must not count as valid.
        assertFalse(Utils.isValidDoubleValue(Utils.convertToDouble("NaN")));
        assertFalse(Utils.isValidDoubleValue(Double.POSITIVE_INFINITY));
    }
}
