package si.quasara.android.commons.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A tax rate as its label shows it, e.g. "22%" or "DDV 9,5 %". The percentage is the number in
 * the label; a label without one (e.g. "A") is a zero rate. An inclusive rate is already in the
 * prices it is given with (gross prices).
 */
public class TaxRate implements Serializable {

    private static final Pattern NUMBER = Pattern.compile("(\\d+(?:[.,]\\d+)?)");

    private final Long id;
    private final String label;
    private final boolean inclusive;
    private final Percentage percentage;

    public TaxRate(Long id, String label, boolean inclusive) {
        this.id = id;
        this.label = label;
        this.inclusive = inclusive;
        Matcher matcher = NUMBER.matcher(label == null ? "" : label);
        this.percentage = new Percentage(matcher.find() ? matcher.group(1) : null);
    }

    public String getLabel() {
        return label;
    }

    public boolean isInclusive() {
        return inclusive;
    }

    public Percentage getPercentage() {
        return percentage;
    }

    /**
     * 1 + rate / 100, e.g. 1.22 for 22 %.
     */
    BigDecimal getFactor() {
        return BigDecimal.ONE.add(percentage.getValue().divide(Percentage.HUNDRED));
    }
}
