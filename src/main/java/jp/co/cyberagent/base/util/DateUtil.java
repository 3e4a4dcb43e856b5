package jp.co.cyberagent.base.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The time text of the logs.
 */
public final class DateUtil {

    private static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    private DateUtil() {
    }

    public static String format(Date date) {
        // SimpleDateFormat is not thread-safe, so each call makes its own.
        return new SimpleDateFormat(FORMAT, Locale.US).format(date);
    }
}
