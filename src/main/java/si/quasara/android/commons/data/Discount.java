package si.quasara.android.commons.data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A discount given as a percentage of the price. A zero or missing percentage is no discount.
 */
public class Discount implements Serializable {

    private final Percentage percentage;

    public Discount(BigDecimal percentage) {
        this.percentage = new Percentage(percentage);
    }

    public Discount(String percentage) {
        this.percentage = new Percentage(percentage);
    }

    public Percentage getPercentage() {
        return percentage;
    }

    public boolean isSet() {
        return !percentage.isZero();
    }

    /**
     * The discounted money, unrounded: 10 % off 7.50 gives 6.7500.
     */
    public Money apply(Money money) {
        if (!isSet()) {
            return money;
        }
        BigDecimal factor = Percentage.HUNDRED.subtract(percentage.getValue()).divide(Percentage.HUNDRED);
        return money.multiply(factor);
    }
}
