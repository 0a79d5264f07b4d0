/*
 * Checks the money arithmetic and formatting of the data package: discounts, half-up rounding to
 * cents, comparisons, I18n parsing and formatting, and the tax summary that TaxPrintLinesBuilder
 * builds for each rate. setUp fixes the default locale and currency before every test, because the
 * expected strings depend on the German decimal comma, the grouping dot and the EUR code.
 */
package si.quasara.android.commons.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import si.quasara.android.commons.i18n.I18n;
import si.quasara.android.commons.printer.prints.SalesDocumentPrintLine;
import si.quasara.android.commons.printer.prints.TaxPrintLine;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MoneyTest {

    @Before
    public void setUp() {
        // In this locale "1.234,5" means 1234.5, and that is what the I18n assertions expect.
        Locale.setDefault(Locale.GERMANY);
        Currency.setDefault("EUR");
    }

    @Test
    public void discountedLineTotalsRoundHalfUpToCents() {
        // 3 x 2.35 = 7.05, less 15 % = 5.9925 -> 5.99; 1 x 0.05 less 50 % = 0.025 -> 0.03
        Money first = new Discount("15").apply(new Money("2.35").multiply(new BigDecimal(3))).round();
        // Discount is built from a BigDecimal here and from a String above, and both forms give a
        // percentage.
        Money second = new Discount(new BigDecimal("50")).apply(new Money("0.05")).round();

        assertEquals(new Money("5.99"), first);
        assertEquals(new Money("0.03"), second);
        // 5.99 + 0.03 = 6.02, which is already payable, so roundToPayable leaves it unchanged.
        assertEquals("6,02", first.add(second).roundToPayable().toLocalizedAmountString());
        assertEquals("6,02 EUR", first.add(second).toLocalizedCodeString());
    }

    @Test
    public void emptyDiscountLeavesThePriceAndPrintsAsZeroPercent() {
        // An empty string gives an unset discount, and applying it returns an amount equal to the
        // price.
        Discount none = new Discount("");
        assertFalse(none.isSet());
        assertEquals(new Money("7.50"), none.apply(new Money("7.50")));
        // The printed percentage drops the trailing zero of "12.50".
        assertEquals("12.5%", new Discount("12.50").getPercentage().toString());
    }

    @Test
    public void paymentsCompareByAmountWhateverTheirScale() {
        // The total has one decimal place while the compared amounts have two: 10.01 is greater,
        // 10.00 is not, and 10.0 − 10 is zero. So the comparisons are made by value and not by
        // scale.
        Money total = new Money(new BigDecimal("10.0"));
        assertTrue(new Money("10.01").greaterThan(total));
        assertFalse(new Money("10.00").greaterThan(total));
        assertEquals(new Money("4.00"), Money.min(new Money("4.00"), total));
        assertTrue(total.subtract(new Money("10")).isZero());
    }

    @Test
    public void i18nParsesAndFormatsInTheDefaultLocale() throws Exception {
        assertEquals(new BigDecimal("1234.5"), I18n.parse("1.234,5"));
        // Negative values keep their sign and are padded to the two digits asked for: -1234.5
        // becomes "-1.234,50".
        assertEquals("-1.234,50", I18n.i18n(new BigDecimal("-1234.5"), 2));
    }

    @Test
    public void taxSummarySplitsGrossLineTotalsPerRate() {
        // Worked through the expected values: 24.40 less 50 % is 12.20, so the 22% group grosses
        // 24.40, which is 20.00 net and 4.40 tax. The 9,5% line of 10.95 is 10.00 net and 0.95
        // tax.
        List<SalesDocumentPrintLine> lines = Arrays.asList(
                line("12.20", "22%", "0"),
                line("24.40", "22%", "50"),
                line("10.95", "9,5%", ""));

        // Lines with the same tax type code are merged, so three lines give two summary lines,
        // with 22% first.
        List<TaxPrintLine> taxLines = new TaxPrintLinesBuilder().processLines(lines).build();

        assertEquals(2, taxLines.size());
        assertEquals("22%", taxLines.get(0).getTaxTypeCode());
        assertEquals(new Money("20.00"), taxLines.get(0).getNetTotal().round());
        assertEquals(new Money("4.40"), taxLines.get(0).getTaxTotal().round());
        assertEquals(new Money("10.00"), taxLines.get(1).getNetTotal().round());
        assertEquals(new Money("0.95"), taxLines.get(1).getTaxTotal().round());
    }

    /**
     * The same Price is passed as both price arguments, and the tax label is used for both the
     * TaxRate and the line.
     */
    private static SalesDocumentPrintLine line(String gross, String taxLabel, String discount) {
        TaxRate taxRate = new TaxRate(0L, taxLabel, true);
        Price price = new Price(new Money(gross), taxRate, new Discount(discount));
        return new SalesDocumentPrintLine("item", new Quantity(BigDecimal.ONE), price, price, taxLabel, "kos");
    }
}
