/*
 * Immutable pairing of a payment method and the money paid with it.
 */
package si.quasara.androidpos.data;

import java.io.Serializable;

import si.quasara.android.commons.data.Money;

public class Payment implements Serializable {

	private PaymentMethod paymentMethod;
	private Money amount;
	
	public Payment(PaymentMethod paymentMethod, Money amount) {
		this.paymentMethod = paymentMethod;
		this.amount = amount;
	}
	
	public PaymentMethod getPaymentMethod() {
		return paymentMethod;
	}

	/**
	 * Returns the amount passed to the constructor.
	 */
	public Money getMoneyPaid() {
		return amount;
	}
	
}
