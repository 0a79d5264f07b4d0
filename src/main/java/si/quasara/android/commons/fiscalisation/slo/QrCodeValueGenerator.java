package si.quasara.android.commons.fiscalisation.slo;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The 60-digit value of the QR code on a Slovenian fiscal invoice: the protected tax reference
 * (ZOI, hexadecimal) as a decimal number left-padded with zeros to 39 digits, the 8-digit tax
 * number of the issuer, the invoice time as yyMMddHHmmss (local time), and one control digit, the
 * sum of all the digits before it modulo 10.
 */
public class QrCodeValueGenerator {

    private static final int PROTECTED_TAX_REFERENCE_DIGITS = 39;
    private static final int TAX_NUMBER_DIGITS = 8;

    private final String protectedTaxReference;
    private final Long vendorTaxNumber;
    private final Date timestamp;

    public QrCodeValueGenerator(String protectedTaxReference, Long vendorTaxNumber, Date timestamp) {
        this.protectedTaxReference = protectedTaxReference;
        this.vendorTaxNumber = vendorTaxNumber;
        this.timestamp = timestamp;
    }

    /**
     * All three parts must be set; the reference must be hexadecimal.
     */
    public String generate() {
        StringBuilder value = new StringBuilder();
        appendLeftPadded(value, new BigInteger(protectedTaxReference.trim(), 16).toString(), PROTECTED_TAX_REFERENCE_DIGITS);
        appendLeftPadded(value, vendorTaxNumber.toString(), TAX_NUMBER_DIGITS);
        value.append(new SimpleDateFormat("yyMMddHHmmss", Locale.ROOT).format(timestamp));

        int sum = 0;
        for (int i = 0; i < value.length(); i++) {
            sum += value.charAt(i) - '0';
        }
        value.append(sum % 10);

        return value.toString();
    }

    private static void appendLeftPadded(StringBuilder value, String digits, int length) {
        for (int i = digits.length(); i < length; i++) {
            value.append('0');
        }
        value.append(digits);
    }
}
