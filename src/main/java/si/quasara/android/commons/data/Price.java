package si.quasara.android.commons.data;

import java.io.Serializable;
import java.math.MathContext;

/**
 * A price with its tax rate and an optional discount. The money is gross when the tax rate is
 * inclusive and net otherwise.
 */
public class Price implements Serializable {

    private final Money money;
    private final TaxRate taxRate;
    private final Discount discount;

    public Price(Money money, TaxRate taxRate) {
        this(money, taxRate, new Discount(""));
    }

    public Price(Money money, TaxRate taxRate, Discount discount) {
        this.money = money;
        this.taxRate = taxRate;
        this.discount = discount;
    }

    public TaxRate getTaxRate() {
        return taxRate;
    }

    public Discount getDiscount() {
        return discount;
    }

    /**
     * Gross price before the discount.
     */
    public Money getBaseGrossPrice() {
        return taxRate.isInclusive() ? money : money.multiply(taxRate.getFactor());
    }

    /**
     * Gross price after the discount, unrounded.
     */
    public Money getDiscountedGrossPrice() {
        return discount.apply(getBaseGrossPrice());
    }

    /**
     * Net price after the discount: the gross price without its tax, unrounded.
     */
    public Money getDiscountedNetPrice() {
        Money gross = getDiscountedGrossPrice();
        return new Money(gross.getAmount().divide(taxRate.getFactor(), MathContext.DECIMAL64), gross.getCurrency());
    }
}
