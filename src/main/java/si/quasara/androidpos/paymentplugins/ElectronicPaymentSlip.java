/*
 * Mutable holder for the details of one card payment as shown on a printed slip: terminal and
 * merchant identifiers, card and card-application data, processor codes, amount and time.
 * StatusDeserializer fills part of it from a server response, and SlipPrinter places it on a
 * SlipDraftPrint. Every field starts as null, or false for the signature flag, until its setter
 * runs. The accessors neither validate nor copy, so the stored Date instance is shared with
 * callers.
 */
package si.quasara.androidpos.paymentplugins;

import java.math.BigDecimal;
import java.util.Date;

public class ElectronicPaymentSlip {

	/**
	 * StatusDeserializer builds a slip only when the response carries this attribute, so a parsed
	 * slip always has it set.
	 */
	private String transactionTypeName;
	private String terminalId;

	/**
	 * Trader id or Merchant id.
	 */
	private String mid;

	/**
	 * StatusDeserializer never sets this, so after parsing it stays null.
	 */
	private String acquirerName;

	/**
	 * Type of card. For example VISA, MasterCard.
	 */
	private String cardCompanyName;

	/**
	 * StatusDeserializer does not fill this field, so it is null on parsed slips.
	 */
	private String cardTypeName;

	/**
	 * Stored as given; this class performs no masking. Only this one of the three masked numbers
	 * is filled by StatusDeserializer.
	 */
	private String maskedCardNumber;
	private String maskedVcn;
	private String maskedMpn;

	/**
	 * Application id. Uniquely represents card application.
	 */
	private String aid;

	/**
	 * Not filled by StatusDeserializer.
	 */
	private String apn;

	/**
	 * Status of terminal and transaction. Useful for troubleshooting.
	 */
	private String tvr;

	/**
	 * This field and the two after it are not filled by StatusDeserializer and stay null after
	 * parsing.
	 */
	private String applicationCryptogram;
	private String cryptogramInformationData;
	private String cvmResult;

	/**
	 * Neither the batch number nor the transaction number below is set by StatusDeserializer.
	 */
	private String batchNumber;

	private String transactionNumber;

	/**
	 * Copied unchanged from the response's "reference" attribute.
	 */
	private String reference;
	/**
	 * Parsed from the response's slip-specific timestamp attribute as epoch milliseconds. It is
	 * separate from the start time held in PaymentTransactionData.
	 */
	private Date transactionTimestamp;

	/**
	 * Authorization code from processor.
	 */
	private String authorizationCode;

	/**
	 * Detailed description of processor response.
	 */
	private String fullResponseCode;

	/**
	 * Filled from the "electronicPaymentSlipMessage" attribute. This keeps it apart from the
	 * Status message, which uses the plain "message" key.
	 */
	private String message;

	/**
	 * Exact decimal built by BigDecimal from the response text, so "12.50" keeps two decimal
	 * places. Unlike the totals in PaymentTransactionData, it is not a Money value.
	 */
	private BigDecimal transactionAmount;

	/**
	 * True if signature is needed, false otherwise.
	 */
	private boolean signatureRequired;

	/**
	 * Free-form text copied from the response without interpretation.
	 */
	private String additionalData;

	public String getTerminalId() {
		return terminalId;
	}

	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getCardCompanyName() {
		return cardCompanyName;
	}

	public void setCardCompanyName(String cardCompanyName) {
		this.cardCompanyName = cardCompanyName;
	}

	public String getCardTypeName() {
		return cardTypeName;
	}

	public void setCardTypeName(String cardTypeName) {
		this.cardTypeName = cardTypeName;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getApn() {
		return apn;
	}

	public void setApn(String apn) {
		this.apn = apn;
	}

	public String getTvr() {
		return tvr;
	}

	public void setTvr(String tvr) {
		this.tvr = tvr;
	}

	public String getApplicationCryptogram() {
		return applicationCryptogram;
	}

	public void setApplicationCryptogram(String applicationCryptogram) {
		this.applicationCryptogram = applicationCryptogram;
	}

	public String getCryptogramInformationData() {
		return cryptogramInformationData;
	}

	public void setCryptogramInformationData(String cryptogramInformationData) {
		this.cryptogramInformationData = cryptogramInformationData;
	}

	public String getCvmResult() {
		return cvmResult;
	}

	public void setCvmResult(String cvmResult) {
		this.cvmResult = cvmResult;
	}

	public String getMaskedCardNumber() {
		return maskedCardNumber;
	}

	public void setMaskedCardNumber(String maskedCardNumber) {
		this.maskedCardNumber = maskedCardNumber;
	}

	public String getMaskedVcn() {
		return maskedVcn;
	}

	public void setMaskedVcn(String maskedVcn) {
		this.maskedVcn = maskedVcn;
	}

	public String getMaskedMpn() {
		return maskedMpn;
	}

	public void setMaskedMpn(String maskedMpn) {
		this.maskedMpn = maskedMpn;
	}

	public String getTransactionTypeName() {
		return transactionTypeName;
	}

	public void setTransactionTypeName(String transactionTypeName) {
		this.transactionTypeName = transactionTypeName;
	}

	public String getBatchNumber() {
		return batchNumber;
	}

	public void setBatchNumber(String batchNumber) {
		this.batchNumber = batchNumber;
	}

	public String getTransactionNumber() {
		return transactionNumber;
	}

	public void setTransactionNumber(String transactionNumber) {
		this.transactionNumber = transactionNumber;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	/**
	 * Returns the stored Date itself, so changing the returned object changes this slip.
	 */
	public Date getTransactionTimestamp() {
		return transactionTimestamp;
	}

	/**
	 * Keeps the caller's Date instance rather than a copy.
	 */
	public void setTransactionTimestamp(Date transactionTimestamp) {
		this.transactionTimestamp = transactionTimestamp;
	}

	public String getAuthorizationCode() {
		return authorizationCode;
	}

	public void setAuthorizationCode(String authorizationCode) {
		this.authorizationCode = authorizationCode;
	}

	public String getFullResponseCode() {
		return fullResponseCode;
	}

	public void setFullResponseCode(String fullResponseCode) {
		this.fullResponseCode = fullResponseCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public BigDecimal getTransactionAmount() {
		return transactionAmount;
	}

	public void setTransactionAmount(BigDecimal transactionAmount) {
		this.transactionAmount = transactionAmount;
	}

	public boolean isSignatureRequired() {
		return signatureRequired;
	}

	public void setSignatureRequired(boolean signatureRequired) {
		this.signatureRequired = signatureRequired;
	}

	public String getAcquirerName() {
		return acquirerName;
	}

	public void setAcquirerName(String acquirerName) {
		this.acquirerName = acquirerName;
	}

	public String getAdditionalData() {
		return additionalData;
	}

	public void setAdditionalData(String additionalData) {
		this.additionalData = additionalData;
	}
}
