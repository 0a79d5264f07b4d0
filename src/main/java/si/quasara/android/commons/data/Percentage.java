/*
 * Holds a percentage as a BigDecimal that is never null. It compares, equals and hashes by numeric
 * value, so 22 and 22.00 count as the same.
 */
package si.quasara.android.commons.data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A percentage, e.g. 22 for 22 %. Prints as "22%".
 */
public class Percentage implements Comparable<Percentage>, Serializable {

    public static final BigDecimal HUNDRED = new BigDecimal(100);

    private final BigDecimal value;

    public Percentage(BigDecimal value) {
        // A null value becomes zero, so the other methods can use value without a null check.
        this.value = value == null ? BigDecimal.ZERO : value;
    }

    /**
     * An empty or missing text is zero.
     */
    public Percentage(String value) {
        // A comma decimal separator is accepted, so " 7,5 " gives 7.5. The text "null" also gives
        // zero. Any other text that is not a number throws NumberFormatException.
        this(value == null || value.trim().length() == 0 || value.trim().equals("null")
                ? BigDecimal.ZERO : new BigDecimal(value.trim().replace(',', '.')));
    }

    public BigDecimal getValue() {
        return value;
    }

    public boolean isZero() {
        return value.signum() == 0;
    }

    @Override
    public int compareTo(Percentage other) {
        return value.compareTo(other.value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Percentage && value.compareTo(((Percentage) o).value) == 0;
    }

    @Override
    public int hashCode() {
        // Stripping trailing zeros keeps the hash in line with equals, so 22.00 and 22 hash alike.
        return value.stripTrailingZeros().hashCode();
    }

    @Override
    public String toString() {
        // 22.50 prints as "22.5%", and any zero prints as "0%".
        return (value.signum() == 0 ? "0" : value.stripTrailingZeros().toPlainString()) + "%";
    }
}
