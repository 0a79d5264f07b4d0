package si.quasara.android.commons.data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * An amount of items or of a unit (e.g. 1.5 kg).
 */
public class Quantity implements Serializable {

    private final BigDecimal value;

    public Quantity(BigDecimal value) {
        this.value = value;
    }

    public BigDecimal toBigDecimal() {
        return value;
    }
}
