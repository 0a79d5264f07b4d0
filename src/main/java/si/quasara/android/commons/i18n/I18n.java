package si.quasara.android.commons.i18n;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import si.quasara.android.commons.data.Currency;
import si.quasara.android.commons.data.Money;

/**
 * Basic i18n functionality
 */
public class I18n {

    /**
     * Converts given decimal number to string.
     *
     * @param decimal number to convert into i18n_format
     * @return i18n formated string
     */
    public static String i18n(BigDecimal decimal) {
        return i18n(decimal, 0);
    }

    public static String i18n(BigDecimal decimal, int minFractionDigits) {
        return i18n(decimal, minFractionDigits, false);
    }

    /**
     * Get i18n string from decimal
     *
     * @param decimal         number to convert
     * @param minFractionDigits how many fractional digits is displayed
     * @param printPlusSign adds plus sign before string when number is positive
     */
    public static String i18n(BigDecimal decimal, int minFractionDigits, boolean printPlusSign) {
        if (decimal == null) {
            return null;
        }
        // The default locale is read on every call, so the same value can format differently on
        // devices with different locales.
        Locale locale = Locale.getDefault();
        NumberFormat format = NumberFormat.getInstance(locale);
        synchronized (format) {
            format.setMinimumFractionDigits(minFractionDigits);
            // Digits beyond the eighth fraction place are rounded away, so 1.123456789 prints as
            // 1.12345679.
            format.setMaximumFractionDigits(8);
            // The sign is added by hand and only the absolute value is formatted, so the output
            // always starts with a plain "+" or "-" whatever the locale's pattern does. For
            // example, -1.5 with two minimum digits gives "-1.50" in an English locale.
            final String leadingSign = getLeadingSign(printPlusSign, decimal);

            return leadingSign + format.format(decimal.abs());
        }
    }

    private static String getLeadingSign(boolean printPlusSign, BigDecimal decimal) {
        // Zero never gets a sign, even when printPlusSign is set.
        if (printPlusSign && decimal.compareTo(BigDecimal.ZERO) > 0) {
            return "+";
        } else if (decimal.compareTo(BigDecimal.ZERO) < 0) {
            return "-";
        } else {
            return "";
        }
    }

    /**
     * Converts given string to decimal number.
     *
     * @param i18nString string to convert
     * @return decimal number value of the given string
     * @throws ParseException
     */
    public static BigDecimal parse(String i18nString) throws ParseException {
        // Null or empty input gives null rather than an exception. Parsing stops at the first
        // character it cannot use, so "12abc" yields 12.
        if (i18nString == null || i18nString.length() == 0) {
            return null;
        }
        Locale locale = Locale.getDefault();
        NumberFormat format = NumberFormat.getInstance(locale);
        synchronized (format) {
            final Number number = format.parse(i18nString);
            // valueOf uses the double's shortest decimal form, so 0.1 comes back as 0.1 rather
            // than its long binary expansion.
            return BigDecimal.valueOf(number.doubleValue());
        }
    }

    /**
     * Converts given amount to Money string.
     *
     * @param amount input amount
     * @param currency input currency
     * @return monetary answer
     */
    public static String i18nMoney(BigDecimal amount, Currency currency) {
        return i18n(amount, currency.getMinDigits());
    }

    public static String i18n(Money money) {
        return i18n(money, false);
    }

    public static String i18n(Money money, boolean omitCurrencySymbol) {
        if (money == null) {
            return null;
        }
        return i18n(money, omitCurrencySymbol, money.getCurrency().getMinDigits());
    }

    public static String i18n(Money money, boolean omitCurrencySymbol, int minDigits) {
        return i18n(money, omitCurrencySymbol, minDigits, false);
    }

    /**
     * Unlike the two-argument overload, this one does not accept a null money. The suffix is a
     * space followed by the code when showCurrencyCode is set, and by the symbol-or-code
     * otherwise.
     */
    public static String i18n(Money money, boolean omitCurrencySymbol, int minDigits, boolean showCurrencyCode) {
        final Currency currency = money.getCurrency();
        return i18n(money.getAmount(), minDigits) + (omitCurrencySymbol ? "" : " " + (showCurrencyCode ? currency.getCode() : currency.getSymbolOrCode()));
    }
}
