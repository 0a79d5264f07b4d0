package si.quasara.android.commons.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

import si.quasara.android.commons.i18n.I18n;

/**
 * An amount in a currency. Amounts keep the scale they are given; arithmetic is exact and
 * rounding to the currency's digits happens only where round() is asked for.
 */
public class Money implements Comparable<Money>, Serializable {

    public static final Money ZERO = new Money(BigDecimal.ZERO);

    private final BigDecimal amount;
    private final Currency currency;

    public Money(BigDecimal amount) {
        this(amount, Currency.getDefault());
    }

    public Money(BigDecimal amount, String currencyCode) {
        this(amount, currencyCode == null ? Currency.getDefault() : new Currency(currencyCode));
    }

    public Money(BigDecimal amount, Currency currency) {
        this.amount = amount;
        this.currency = currency;
    }

    /**
     * The same amount in the currency of the given code.
     */
    public Money(Money money, String currencyCode) {
        this(money.amount, currencyCode);
    }

    /**
     * Parses a plain decimal with a point, as the back office sends amounts.
     */
    public Money(String amount) {
        this(new BigDecimal(amount.trim()));
    }

    public Money(String amount, Currency currency) {
        this(new BigDecimal(amount.trim()), currency);
    }

    public static Money zero() {
        return new Money(BigDecimal.ZERO);
    }

    public static Money min(Money first, Money second) {
        return first.compareTo(second) <= 0 ? first : second;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public Currency getCurrency() {
        return currency;
    }

    public Money add(Money other) {
        return new Money(amount.add(other.amount), currency);
    }

    public Money subtract(Money other) {
        return new Money(amount.subtract(other.amount), currency);
    }

    public Money multiply(BigDecimal factor) {
        return new Money(amount.multiply(factor), currency);
    }

    /**
     * Rounds half up to the currency's digits.
     */
    public Money round() {
        return new Money(amount.setScale(currency.getMinDigits(), RoundingMode.HALF_UP), currency);
    }

    /**
     * Rounds to the smallest amount that can be paid, which is the currency's digits.
     */
    public Money roundToPayable() {
        return round();
    }

    public boolean greaterThan(Money other) {
        return compareTo(other) > 0;
    }

    public boolean isZero() {
        return amount.signum() == 0;
    }

    public boolean isNegative() {
        return amount.signum() < 0;
    }

    public boolean isPositive() {
        return amount.signum() > 0;
    }

    @Override
    public int compareTo(Money other) {
        return amount.compareTo(other.amount);
    }

    /**
     * Same amount (whatever its scale) in the same currency.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Money)) {
            return false;
        }
        Money other = (Money) o;
        return amount.compareTo(other.amount) == 0 && currency.equals(other.currency);
    }

    @Override
    public int hashCode() {
        return amount.stripTrailingZeros().hashCode() * 31 + currency.hashCode();
    }

    /**
     * Localized amount followed by the currency code, e.g. "12.50 EUR".
     */
    public String toLocalizedCodeString() {
        return I18n.i18n(this, false, currency.getMinDigits(), true);
    }

    /**
     * Localized amount followed by the currency symbol, e.g. "12.50 €".
     */
    public String toLocalizedString() {
        return I18n.i18n(this);
    }

    /**
     * Localized amount alone, with the currency's digits, e.g. "12.50".
     */
    public String toLocalizedAmountString() {
        return I18n.i18n(this, true);
    }

    /**
     * The amount at the currency's digits, rounded as round() rounds, then the code, e.g. "6.27 EUR".
     */
    @Override
    public String toString() {
        return round().amount.toPlainString() + " " + currency.getCode();
    }
}
