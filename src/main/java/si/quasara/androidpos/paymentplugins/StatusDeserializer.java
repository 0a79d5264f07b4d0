/*
 * Turns a CSV response's attribute map into a Status. The state comes from the "transactionState"
 * attribute by enum constant name. Transaction data is built only when "tokenValue" is present,
 * and a slip only when "transactionTypeName" is present; otherwise EMPTY and null are used.
 * Numbers, flags, money amounts and dates are parsed straight from the attribute strings, with
 * dates read as epoch milliseconds.
 */
package si.quasara.androidpos.paymentplugins;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import si.quasara.android.commons.data.Money;
import si.quasara.android.commons.data.Percentage;
import si.quasara.androidpos.task.csv.CsvResponse;

public class StatusDeserializer {

	public Status deserialize(CsvResponse response) {
		Map<String, String> attributes = response.getAttributes();
		// valueOf is case-sensitive. It throws IllegalArgumentException for an unknown name and
		// NullPointerException when the attribute is absent, so the response must carry an exact
		// constant such as PAID.
		TransactionState transactionState = TransactionState.valueOf(attributes.get("transactionState"));
		String message = attributes.get("message");
		PaymentTransactionData data = getPaymentTransactionData(attributes);
		return new Status(transactionState, data, message, getElectronicPaymentSlip(attributes));
	}

	private PaymentTransactionData getPaymentTransactionData(Map<String, String> attributes) {
		// Once tokenValue is present, transactionTimestamp and timeoutSeconds must also be present
		// and numeric; otherwise parseLong or parseInt throws NumberFormatException.
		if (!attributes.containsKey("tokenValue")) {
			return PaymentTransactionData.EMPTY;
		}
		String tokenValue = attributes.get("tokenValue");
		// Epoch milliseconds; for example "1500" gives a Date 1.5 seconds after the epoch.
		Date transactionStartTimestamp = new Date(Long.parseLong(attributes.get("transactionTimestamp")));
		Money grossTotal = new Money(attributes.get("grossTotal"));
		Money tipAmount = new Money(attributes.get("tipAmount"));
		Percentage tipPercentage = new Percentage(attributes.get("tipPercentage"));
		int timeoutSeconds = Integer.parseInt(attributes.get("timeoutSeconds"));
		// Boolean.parseBoolean returns true only for "true", ignoring case, so a missing or
		// differently spelled flag reads as false.
		boolean cancellable = Boolean.parseBoolean(attributes.get("cancellable"));
		boolean shouldPrintSlip = Boolean.parseBoolean(attributes.get("shouldPrintSlip"));
		boolean shouldPrintToken = Boolean.parseBoolean(attributes.get("shouldPrintToken"));
		boolean tipIncluded = Boolean.parseBoolean(attributes.get("tipIncluded"));
		boolean receiptForTipMustBeIssued = Boolean.parseBoolean(attributes.get("receiptForTipMustBeIssued"));
		String transactionId = attributes.get("transactionId");
		return new PaymentTransactionData(tokenValue, transactionStartTimestamp, timeoutSeconds, grossTotal, cancellable, shouldPrintSlip, shouldPrintToken,
										  tipIncluded, transactionId, receiptForTipMustBeIssued, tipAmount, tipPercentage);
	}

	private ElectronicPaymentSlip getElectronicPaymentSlip(Map<String, String> attributes) {
		if (!attributes.containsKey("transactionTypeName")) {
			return null;
		}

		ElectronicPaymentSlip result = new ElectronicPaymentSlip();
		result.setTransactionTypeName(attributes.get("transactionTypeName"));
		result.setTerminalId(attributes.get("terminalId"));
		result.setMid(attributes.get("mid"));
		result.setCardCompanyName(attributes.get("cardCompanyName"));
		result.setMaskedCardNumber(attributes.get("maskedCardNumber"));
		result.setAid(attributes.get("aid"));
		result.setAuthorizationCode(attributes.get("authorizationCode"));
		result.setAdditionalData(attributes.get("additionalData"));
		result.setFullResponseCode(attributes.get("fullResponseCode"));
		// The slip message has its own key, so it differs from the Status message read above.
		result.setMessage(attributes.get("electronicPaymentSlipMessage"));
		result.setReference(attributes.get("reference"));
		// new BigDecimal throws NullPointerException when transactionAmount is missing and
		// NumberFormatException when it is not a decimal.
		result.setTransactionAmount(new BigDecimal(attributes.get("transactionAmount")));
		result.setSignatureRequired(Boolean.parseBoolean(attributes.get("signatureRequired")));
		result.setTransactionTimestamp(new Date(Long.parseLong(attributes.get("electronicPaymentSlipTransactionTimestamp"))));
		return result;
	}
}
