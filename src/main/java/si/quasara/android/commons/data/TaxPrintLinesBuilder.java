package si.quasara.android.commons.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import si.quasara.android.commons.printer.prints.SalesDocumentPrintLine;
import si.quasara.android.commons.printer.prints.TaxPrintLine;

/**
 * Sums the lines of a sales document per tax rate (by its label) into the tax summary of the
 * printout: for each rate the net base and the tax, from the discounted gross line totals.
 */
public class TaxPrintLinesBuilder {

    private final Map<String, TaxPrintLine> taxLines = new LinkedHashMap<>();

    public TaxPrintLinesBuilder processLines(List<SalesDocumentPrintLine> lines) {
        for (SalesDocumentPrintLine line : lines) {
            Price linePrice = line.getLinePrice();
            TaxRate taxRate = linePrice.getTaxRate();
            Money gross = linePrice.getDiscountedGrossPrice();
            Money net = linePrice.getDiscountedNetPrice();

            TaxPrintLine taxLine = taxLines.get(taxRate.getLabel());
            if (taxLine == null) {
                taxLine = new TaxPrintLine(taxRate, net, gross.subtract(net));
            } else {
                taxLine = new TaxPrintLine(taxRate, taxLine.getNetTotal().add(net),
                        taxLine.getTaxTotal().add(gross.subtract(net)));
            }
            taxLines.put(taxRate.getLabel(), taxLine);
        }
        return this;
    }

    public List<TaxPrintLine> build() {
        return new ArrayList<>(taxLines.values());
    }
}
