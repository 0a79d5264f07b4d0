package si.quasara.android.commons.data;

import java.io.Serializable;

/**
 * A currency by its ISO 4217 code. The default currency is the one the back office sets for the
 * device after the entities load; money without a code is in it.
 */
public class Currency implements Serializable {

    private static Currency defaultCurrency = new Currency("EUR");

    private final String code;

    public Currency(String code) {
        this.code = code;
    }

    public static Currency getDefault() {
        return defaultCurrency;
    }

    public static void setDefault(String code) {
        defaultCurrency = new Currency(code);
    }

    public String getCode() {
        return code;
    }

    /**
     * Digits after the decimal point that amounts in this currency always show.
     */
    public int getMinDigits() {
        java.util.Currency currency = getJavaCurrency();
        return currency == null || currency.getDefaultFractionDigits() < 0 ? 2 : currency.getDefaultFractionDigits();
    }

    public String getSymbolOrCode() {
        java.util.Currency currency = getJavaCurrency();
        return currency == null ? code : currency.getSymbol();
    }

    private java.util.Currency getJavaCurrency() {
        try {
            return java.util.Currency.getInstance(code);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Currency && code != null && code.equals(((Currency) o).code);
    }

    @Override
    public int hashCode() {
        return code == null ? 0 : code.hashCode();
    }

    @Override
    public String toString() {
        return code;
    }
}
