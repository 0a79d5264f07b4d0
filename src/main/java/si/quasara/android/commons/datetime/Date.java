/*
 * Holds year, month and day as unchecked ints, reads and writes the dash-separated text form, and
 * turns the date into a midnight java.util.Date; order, equality and hash all use one packed
 * number.
 */
package si.quasara.android.commons.datetime;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A calendar date without time of day. Months count from 1. Text form "yyyy-MM-dd".
 */
public class Date implements Comparable<Date>, Serializable {

    private final int year;
    private final int month;
    private final int day;

    public Date(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * Parses "yyyy-MM-dd".
     */
    public static Date parse(String text) {
        // Fewer than three dash-separated parts throw ArrayIndexOutOfBoundsException, and a
        // non-numeric part throws NumberFormatException.
        String[] parts = text.trim().split("-");
        return new Date(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /**
     * Midnight of this date in the default time zone.
     */
    public java.util.Date toJavaDate() {
        Calendar calendar = Calendar.getInstance();
        // Clearing first zeroes the time fields taken from the current moment, so the result is
        // exactly midnight.
        calendar.clear();
        // Calendar counts months from 0, so month 3 becomes index 2.
        calendar.set(year, month - 1, day);
        return calendar.getTime();
    }

    @Override
    public int compareTo(Date other) {
        // Packs each date as year*10000 + month*100 + day, e.g. year 12, month 3, day 5 gives
        // 120305.
        return Integer.compare(year * 10000 + month * 100 + day, other.year * 10000 + other.month * 100 + other.day);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Date && compareTo((Date) o) == 0;
    }

    @Override
    public int hashCode() {
        return year * 10000 + month * 100 + day;
    }

    @Override
    public String toString() {
        return String.format("%04d-%02d-%02d", year, month, day);
    }
}
