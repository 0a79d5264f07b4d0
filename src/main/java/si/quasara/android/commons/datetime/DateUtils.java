package si.quasara.android.commons.datetime;

import java.util.Date;

/**
 * Arithmetic on java.util.Date.
 */
public class DateUtils {

    public static Date now() {
        return new Date();
    }

    public static Date addMinutes(Date date, int minutes) {
        return new Date(date.getTime() + minutes * 60000L);
    }

    public static Date addSeconds(Date date, int seconds) {
        return new Date(date.getTime() + seconds * 1000L);
    }

    /**
     * Whole minutes from the first date to the second, negative when the second is earlier.
     */
    public static long getMinutesDiff(Date from, Date to) {
        return (to.getTime() - from.getTime()) / 60000L;
    }

    /**
     * Whole seconds from the first date to the second, negative when the second is earlier.
     */
    public static long getSecondsDiff(Date from, Date to) {
        return (to.getTime() - from.getTime()) / 1000L;
    }
}
