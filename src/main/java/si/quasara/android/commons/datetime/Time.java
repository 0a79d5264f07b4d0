package si.quasara.android.commons.datetime;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A time of day to the second. Text form "HH:mm:ss".
 */
public class Time implements Serializable {

    private final int hour;
    private final int minute;
    private final int second;

    public Time(int hour, int minute, int second) {
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    /**
     * Parses "HH:mm" or "HH:mm:ss".
     */
    public static Time parse(String text) {
        String[] parts = text.trim().split(":");
        return new Time(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                parts.length > 2 ? Integer.parseInt(parts[2]) : 0);
    }

    /**
     * This time of day on 1 January 1970 in the default time zone, so that times compare by
     * their milliseconds.
     */
    public java.util.Date toJavaDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(1970, Calendar.JANUARY, 1, hour, minute, second);
        return calendar.getTime();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Time && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return String.format("%02d:%02d:%02d", hour, minute, second);
    }
}
