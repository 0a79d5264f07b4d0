package si.quasara.android.commons.printer.prints;

import java.math.BigDecimal;

/**
 * The amount first paid with one payment method of a document, by the method's code.
 */
public class PaymentCodeAndAmount {

    private final String code;
    private final BigDecimal amount;

    public PaymentCodeAndAmount(String code, BigDecimal amount) {
        this.code = code;
        this.amount = amount;
    }

    public String getCode() {
        return code;
    }

    public BigDecimal getAmount() {
        return amount;
    }
}
