/*
 * Accumulates one tax type's base and tax total for an invoice summary, and orders lines by their
 * localized name. A line is built with starting amounts, then further rows are folded in through
 * addToTotal.
 */
package si.quasara.androidpos.printer;

import java.text.Collator;

import si.quasara.android.commons.data.Money;

public class InvoiceTaxLine implements Comparable<InvoiceTaxLine>{
	
	private String taxTypeCode;
	private String localizedName;
	private Money taxBase;
	private Money taxTotal;

	public InvoiceTaxLine(String taxTypeCode, String localizedName,
			Money taxBase, Money taxTotal) {
		super();
		this.taxTypeCode = taxTypeCode;
		this.localizedName = localizedName;
		this.taxBase = taxBase;
		this.taxTotal = taxTotal;
	}
	
	/**
	 * Replaces both fields with the sums from Money.add in one step, so a base of 10 plus 5
	 * becomes 15 together with the tax.
	 */
	public void addToTotal(Money baseToAdd, Money taxToAdd) {
		taxBase = taxBase.add(baseToAdd);
		taxTotal = taxTotal.add(taxToAdd);
	}

	public String getTaxTypeCode() {
		return taxTypeCode;
	}

	public String getLocalizedName() {
		return localizedName;
	}

	public Money getTaxTotal() {
		return taxTotal;
	}

	public Money getTaxBase() {
		return taxBase;
	}

	/**
	 * Uses the default locale's Collator, so names sort by language rules; the tax code plays no
	 * part, and equal names compare as 0.
	 */
	@Override
	public int compareTo(InvoiceTaxLine another) {
		return Collator.getInstance().compare(this.getLocalizedName(), another.getLocalizedName());
	}	
	

}
