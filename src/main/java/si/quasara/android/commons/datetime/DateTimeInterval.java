/*
 * Pairs two timestamps, either of which may be null, and classifies the pair by which ends are
 * set.
 */
package si.quasara.android.commons.datetime;

/**
 * Timestamps from one to another. Empty has neither end; open has only one.
 */
public class DateTimeInterval {

    private final Timestamp fromTimestamp;
    private final Timestamp toTimestamp;

    public DateTimeInterval(Timestamp fromTimestamp, Timestamp toTimestamp) {
        this.fromTimestamp = fromTimestamp;
        this.toTimestamp = toTimestamp;
    }

    public Timestamp getFromTimestamp() {
        return fromTimestamp;
    }

    public Timestamp getToTimestamp() {
        return toTimestamp;
    }

    public boolean isEmpty() {
        return fromTimestamp == null && toTimestamp == null;
    }

    public boolean isOpen() {
        // True when exactly one end is null; both set or both null gives false.
        return (fromTimestamp == null) != (toTimestamp == null);
    }
}
