/*
 * Collects an order's payments in the order they were added and derives from them the payment
 * method codes and the total paid.
 */
package si.quasara.androidpos.activity.order;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import si.quasara.android.commons.data.Money;
import si.quasara.androidpos.data.Payment;

public class Payments implements Serializable {

	private List<Payment> payments = new ArrayList<Payment>();

	public void addPayment(Payment payment) {
		payments.add(payment);
	}

	public List<Payment> getAll() {
		return payments;
	}

	public List<String> getPaymentMethodCodes() {
		List<String> paymentMethodCodes = new ArrayList<String>();
		for (Payment payment : payments) {
			paymentMethodCodes.add(payment.getPaymentMethod().getCode());
		}
		return paymentMethodCodes;
	}

	/**
	 * Adds each payment's money to the running sum, starting from the first; with no payments the
	 * result is Money.ZERO rather than null.
	 */
	public Money getTotal() {
		Money total = null;
		for (Payment payment : payments) {
			if (total == null) {
				total = payment.getMoneyPaid();
			} else {
				total = total.add(payment.getMoneyPaid());
			}
		}
		return total == null ? Money.ZERO : total;
	}
}
