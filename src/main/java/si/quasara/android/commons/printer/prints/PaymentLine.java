/*
 * Pairs a payment method's display name with its revenue as an immutable value. Both fields are
 * set once in the constructor and returned unchanged by the getters.
 */
package si.quasara.android.commons.printer.prints;

import si.quasara.android.commons.data.Money;

/**
 * Revenue of one payment method on a Z/X report.
 */
public class PaymentLine {

    private final String paymentMethodName;
    private final Money amount;

    public PaymentLine(String paymentMethodName, Money amount) {
        this.paymentMethodName = paymentMethodName;
        this.amount = amount;
    }

    public String getPaymentMethodName() {
        return paymentMethodName;
    }

    public Money getAmount() {
        return amount;
    }
}
