package si.quasara.android.commons.validation;

/**
 * A country's tax number: an optional country prefix (any case) followed by the number part.
 */
public abstract class AbstractTaxNumberValidator {

    public abstract boolean isValid(String taxNumber);

    protected abstract String getCountryPrefix();

    protected abstract int getNumberLength();

    /**
     * The number without the country prefix and spaces: "SI 1234 5678" gives "12345678".
     */
    protected String trimPrefix(String taxNumber) {
        String number = taxNumber.replaceAll("\\s", "");
        String prefix = getCountryPrefix();
        if (number.regionMatches(true, 0, prefix, 0, prefix.length())) {
            number = number.substring(prefix.length());
        }
        return number;
    }

    /**
     * The number part has the country's length.
     */
    protected boolean validate(String taxNumber) {
        return trimPrefix(taxNumber).length() == getNumberLength();
    }
}
