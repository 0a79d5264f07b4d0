/*
 * Transaction states the status endpoint can report; JSON values must match these names exactly.
 */
package si.quasara.android.commons.ppecr.dto;

public enum TransactionStatus {
    AUTHORISED,
    REFUSED,
    CANCELLED,
    REFUNDED,
    SETTLED,
    REFUND_APPROVED
}
