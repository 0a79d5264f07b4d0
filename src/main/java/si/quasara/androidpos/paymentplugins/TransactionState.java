/*
 * States a payment transaction can report; StatusDeserializer looks them up by exact name.
 */
package si.quasara.androidpos.paymentplugins;

public enum TransactionState {
	INITIALIZING, INITIALIZATIONERROR, PENDING, CANCELLED, PAID, VOIDED, UNKNOWN
}
