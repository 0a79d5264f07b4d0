/*
 * Base for tasks that ask the server to issue a sales document, plus a shared helper that turns
 * one CSV reply line into a print line on a draft. Subclasses only build the request. addLine
 * reads fixed column positions into a code, a quantity, a unit and two prices in the draft's
 * currency, then appends the result to the draft.
 */
package si.quasara.androidpos.task;

import android.content.Context;

import java.math.BigDecimal;

import si.quasara.android.commons.data.Currency;
import si.quasara.android.commons.data.Discount;
import si.quasara.android.commons.data.Money;
import si.quasara.android.commons.data.Price;
import si.quasara.android.commons.data.Quantity;
import si.quasara.android.commons.data.TaxRate;
import si.quasara.android.commons.printer.prints.SalesDocumentDraftPrint;
import si.quasara.android.commons.printer.prints.SalesDocumentPrintLine;
import si.quasara.androidpos.task.csv.CsvLine;
import si.quasara.androidpos.task.csv.CsvRequest;
import si.quasara.androidpos.task.csv.CsvTask;
import si.quasara.androidpos.task.csv.CsvTaskCallback;

public abstract class IssueDocumentTask extends CsvTask {
	protected IssueDocumentTask(Context context, CsvRequest request, CsvTaskCallback callback) {
		super(context, request, callback);
	}

	/**
	 * Columns by position: 0 code, 1 quantity, 3 price, 6 unit, 7 tax rate label, 8 discount text,
	 * 9 total. Columns 1 to 5 must each hold a decimal literal such as 12.50, because all of them
	 * are parsed; an empty value throws NumberFormatException.
	 */
	static void addLine(SalesDocumentDraftPrint draft, CsvLine lineValues) {
		String code = lineValues.get(0);

		BigDecimal quantityBigDecimal = new BigDecimal(lineValues.get(1));
		Quantity quantity = new Quantity(quantityBigDecimal);

		BigDecimal taxRatePercentBigDecimal = new BigDecimal(lineValues.get(2));

		BigDecimal priceWithoutTaxWithoutDiscountBigDecimal = new BigDecimal(lineValues.get(3));
		Money priceWithoutTaxWithoutDiscount = new Money(priceWithoutTaxWithoutDiscountBigDecimal, new Currency(draft.getCurrencyCode()));
		// The tax rate is built from the label in column 7 alone, with 0L as its id.
		Price priceBrutto = new Price(priceWithoutTaxWithoutDiscount, new TaxRate(0L, lineValues.get(7), true));

		BigDecimal itemDiscountPercentBigDecimal = new BigDecimal(lineValues.get(4));
		BigDecimal documentDiscountPercentBigDecimal = new BigDecimal(lineValues.get(5));
		String discount = lineValues.get(8);

		String unit = lineValues.get(6);
		String taxRateLabel = lineValues.get(7);
		String totalPriceWithTaxWithDiscountString = lineValues.get(9);
		// The total is handed to Money as text, unparsed here, together with the raw discount text
		// from column 8.
		Price totalPriceBrutto = new Price(new Money(totalPriceWithTaxWithDiscountString, new Currency(draft.getCurrencyCode())), new TaxRate(0L, taxRateLabel, true), new Discount(discount));

		SalesDocumentPrintLine line = new SalesDocumentPrintLine(code, quantity, priceBrutto, totalPriceBrutto, taxRateLabel, unit);
		draft.addLine(line);
	}
}
