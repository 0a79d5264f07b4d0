package si.quasara.android.commons.printer.prints;

import si.quasara.android.commons.data.Money;
import si.quasara.android.commons.data.TaxRate;

/**
 * One tax rate of a printed tax summary: the net base and the tax at that rate. Sorted by rate.
 */
public class TaxPrintLine implements Comparable<TaxPrintLine> {

    private final TaxRate taxRate;
    private final Money netTotal;
    private final Money taxTotal;

    public TaxPrintLine(TaxRate taxRate, Money netTotal, Money taxTotal) {
        this.taxRate = taxRate;
        this.netTotal = netTotal;
        this.taxTotal = taxTotal;
    }

    public TaxRate getTaxRate() {
        return taxRate;
    }

    public Money getNetTotal() {
        return netTotal;
    }

    public Money getTaxTotal() {
        return taxTotal;
    }

    public String getLocalizedName() {
        return taxRate.getLabel();
    }

    public String getTaxTypeCode() {
        return taxRate.getLabel();
    }

    @Override
    public int compareTo(TaxPrintLine other) {
        return taxRate.getPercentage().compareTo(other.taxRate.getPercentage());
    }
}
