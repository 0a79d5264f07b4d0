/*
 * Outcome of a payment-plugin transaction: its state, a message, the transaction data and an
 * optional payment slip. StatusDeserializer builds it from a CSV response. The two-argument
 * constructor supplies PaymentTransactionData.EMPTY and a null slip, so on that path the data is
 * non-null while the slip may be null.
 */
package si.quasara.androidpos.paymentplugins;

public class Status {

	private TransactionState transactionState;
	private PaymentTransactionData transactionData;
	private String message;
	private ElectronicPaymentSlip electronicPaymentSlip;

	public Status(TransactionState transactionState, String message) {
		this(transactionState, PaymentTransactionData.EMPTY, message, null);
	}

	public Status(TransactionState transactionState, PaymentTransactionData transactionData, String message, ElectronicPaymentSlip electronicPaymentSlip) {
		this.transactionState = transactionState;
		this.transactionData = transactionData;
		this.message = message;
		this.electronicPaymentSlip = electronicPaymentSlip;
	}

	public TransactionState getTransactionState() {
		return transactionState;
	}

	public PaymentTransactionData getTransactionData() {
		return transactionData;
	}

	public String getMessage() {
		return message;
	}

	public ElectronicPaymentSlip getElectronicPaymentSlip() {
		return electronicPaymentSlip;
	}
}
