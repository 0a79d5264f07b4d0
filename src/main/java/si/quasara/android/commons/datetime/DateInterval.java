package si.quasara.android.commons.datetime;

/**
 * Dates from one day to another, both inclusive. A null end is open on that side; ALL has
 * neither end.
 */
public class DateInterval {

    public static final DateInterval ALL = new DateInterval(null, null);

    private final Date fromDate;
    private final Date toDate;

    public DateInterval(Date fromDate, Date toDate) {
        this.fromDate = fromDate;
        this.toDate = toDate;
    }

    public Date getFromDate() {
        return fromDate;
    }

    public Date getToDate() {
        return toDate;
    }
}
