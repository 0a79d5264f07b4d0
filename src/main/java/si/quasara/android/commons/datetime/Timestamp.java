/*
 * Wraps epoch milliseconds, compares, equates and hashes by that one long, and converts to and
 * from text with SimpleDateFormat in the default time zone.
 */
package si.quasara.android.commons.datetime;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A point in time to the millisecond. MIN_VALUE stands for "no lower bound".
 * Text form "yyyy-MM-dd HH:mm:ss.SSS"; the short form for printouts is "d.M.yyyy HH:mm".
 */
public class Timestamp implements Comparable<Timestamp>, Serializable {

    /**
     * Long.MIN_VALUE sorts before every other instance under compareTo.
     */
    public static final Timestamp MIN_VALUE = new Timestamp(Long.MIN_VALUE);

    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
    private static final String SHORT_FORMAT = "d.M.yyyy HH:mm";

    private final long millis;

    public Timestamp(long millis) {
        this.millis = millis;
    }

    public Timestamp(java.util.Date date) {
        this(date.getTime());
    }

    public static Timestamp parse(String text) throws ParseException {
        // A new formatter per call, since SimpleDateFormat is not thread-safe; text not matching
        // the pattern throws ParseException.
        return new Timestamp(new SimpleDateFormat(FORMAT, Locale.ROOT).parse(text.trim()));
    }

    public java.util.Date toJavaDate() {
        return new java.util.Date(millis);
    }

    public String toShortString() {
        // Locale.ROOT keeps digits and separators independent of the device locale, while the time
        // zone is still the default one.
        return new SimpleDateFormat(SHORT_FORMAT, Locale.ROOT).format(toJavaDate());
    }

    @Override
    public int compareTo(Timestamp other) {
        return Long.compare(millis, other.millis);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Timestamp && ((Timestamp) o).millis == millis;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(millis);
    }

    @Override
    public String toString() {
        return new SimpleDateFormat(FORMAT, Locale.ROOT).format(toJavaDate());
    }
}
