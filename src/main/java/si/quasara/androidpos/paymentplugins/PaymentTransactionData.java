/*
 * Read-only snapshot of one payment-plugin transaction: token, start time, timeout, gross total,
 * tip amount and percentage, and flags for cancelling and printing. Fields are assigned only in
 * the constructor and have no setters. StatusDeserializer builds an instance when a response
 * carries a token value and otherwise returns the shared EMPTY instance.
 */
package si.quasara.androidpos.paymentplugins;

import java.util.Date;

import si.quasara.android.commons.data.Money;
import si.quasara.android.commons.data.Percentage;

public class PaymentTransactionData {

	/**
	 * Shared placeholder with every reference null, every flag false and a timeout of -1. Status
	 * and StatusDeserializer use it in place of null when there is no transaction data, so callers
	 * can compare against this instance.
	 */
	public static final PaymentTransactionData EMPTY = new PaymentTransactionData(null, null, -1, null, false, false, false, false, null, false, null, null);

	private String tokenValue;
	private Date transactionStartTimestamp;
	/**
	 * Seconds; EMPTY uses -1 because an int field cannot be null.
	 */
	private int timeoutSeconds;
	private Money grossTotal;
	private boolean cancellable;
	private boolean shouldPrintSlip;
	private boolean shouldPrintToken;
	private boolean tipIncluded;
	private String transactionId;
	private boolean receiptForTipMustBeIssued;
	private Money tipAmount;
	private Percentage tipPercentage;

	public PaymentTransactionData(String tokenValue, Date transactionStartTimestamp, int timeoutSeconds, Money grossTotal, boolean cancellable,
								  boolean shouldPrintSlip, boolean shouldPrintToken, boolean tipIncluded,
								  String transactionId, boolean receiptForTipMustBeIssued,
								  Money tipAmount, Percentage tipPercentage) {
		this.tokenValue = tokenValue;
		this.transactionStartTimestamp = transactionStartTimestamp;
		this.timeoutSeconds = timeoutSeconds;
		this.grossTotal = grossTotal;
		this.cancellable = cancellable;
		this.shouldPrintSlip = shouldPrintSlip;
		this.shouldPrintToken = shouldPrintToken;
		this.tipIncluded = tipIncluded;
		this.transactionId = transactionId;
		this.receiptForTipMustBeIssued = receiptForTipMustBeIssued;
		this.tipAmount = tipAmount;
		this.tipPercentage = tipPercentage;
	}

	public String getTokenValue() {
		return tokenValue;
	}

	/**
	 * Returns the stored Date, not a copy.
	 */
	public Date getTransactionStartTimestamp() {
		return transactionStartTimestamp;
	}

	public int getTimeoutSeconds() {
		return timeoutSeconds;
	}

	public Money getGrossTotal() {
		return grossTotal;
	}

	public boolean isCancellable() {
		return cancellable;
	}

	public boolean isShouldPrintSlip() {
		return shouldPrintSlip;
	}

	public boolean isShouldPrintToken() {
		return shouldPrintToken;
	}

	public boolean isReceiptForTipMustBeIssued() {
		return receiptForTipMustBeIssued;
	}

	public boolean isTipIncluded() {
		return tipIncluded;
	}

	public Money getTipAmount() {
		return tipAmount;
	}

	public Percentage getTipPercentage() {
		return tipPercentage;
	}

	public String getTransactionId() {
		return transactionId;
	}
}
