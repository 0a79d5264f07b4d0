/*
 * Holds one printed invoice row: product name, quantity, gross, net, unit and tax amounts, and a
 * tax type code with its display text; the getters return the stored values unchanged.
 */
package si.quasara.androidpos.printer;

import java.math.BigDecimal;

import si.quasara.android.commons.data.Money;

public class InvoicePrintLine {
	
	private String productName;
	private BigDecimal quantityAmount;
	private Money grossTotal;
	private Money grossUnitPrice;
	private Money netTotal;
	private String taxTypeCode;
	private String taxTypeString;
	private Money taxTotal;

	/**
	 * Takes every amount as a plain BigDecimal plus one currency and wraps each in Money, so all
	 * four Money fields share that currency; quantity is kept as a bare BigDecimal.
	 */
	public InvoicePrintLine(String productName, BigDecimal quantityAmount,
			BigDecimal grossTotalAmount, BigDecimal netTotalAmount, BigDecimal grossUnitPriceAmount,
			String taxTypeCode, String taxTypeString, BigDecimal taxTotalAmount, String currency) {
		super();
		this.productName = productName;
		this.quantityAmount = quantityAmount;
		this.grossTotal = new Money(grossTotalAmount, currency);
		this.grossUnitPrice = new Money(grossUnitPriceAmount, currency);
		this.netTotal = new Money(netTotalAmount, currency);
		this.taxTypeCode = taxTypeCode;
		this.taxTypeString = taxTypeString;
		this.taxTotal = new Money(taxTotalAmount, currency);
	}

	public String getProductName() {
		return productName;
	}
	public BigDecimal getQuantityAmount() {
		return quantityAmount;
	}
	public Money getGrossTotal() {
		return grossTotal;
	}
	public Money getGrossUnitPrice() {
		return grossUnitPrice;
	}
	public Money getNetTotal() {
		return netTotal;
	}
	public String getTaxTypeCode() {
		return taxTypeCode;
	}
	public String getTaxTypeString() {
		return taxTypeString;
	}
	public Money getTaxTotal() {
		return taxTotal;
	}
	
	
	

}
