/*
 * Builds the printable text of a Z report, X report or revenue summary for a draft printer.
 * Callers first fill in values and lines through the setters and add methods, then call
 * preparePrint, which reads every field and emits the sections in a fixed order. The kind of
 * report follows from which fields are null: a null end timestamp makes an X report, and a null
 * number makes a summary. preparePrint expects fromTimestamp to be set, and toTimestamp as well
 * unless the report is an X report. The grand total is not passed in but summed from the tax
 * lines.
 */
package si.quasara.android.commons.printer.prints;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

import si.quasara.android.commons.R;
import si.quasara.android.commons.data.DocumentNumber;
import si.quasara.android.commons.data.Money;
import si.quasara.android.commons.datetime.Timestamp;
import si.quasara.android.commons.printer.ColumnDefinition;
import si.quasara.android.commons.printer.DraftPrint;
import si.quasara.android.commons.printer.DraftPrinter;

/**
 * The four line lists only grow and are printed in insertion order.
 */
public class ZReportDraftPrint extends DraftPrint {

    /**
     * Every delimiter row in the report is drawn with this character.
     */
    private static final char LINE_DELIMITER_CHAR = '-';

    private Context context;

    /**
     * A fromTimestamp equal to Timestamp.MIN_VALUE suppresses the from-date row. A null
     * toTimestamp turns the report into an X report and drops the to-date row.
     */
    private Timestamp fromTimestamp;
    private Timestamp toTimestamp;

    /**
     * A null number makes this a summary report, with the summary title and no number row.
     */
    private String number;

    private List<TaxPrintLine> taxLines = new ArrayList<>();
    private List<PaymentLine> paymentLines = new ArrayList<>();
    private List<RevenueByUserLine> byUserLines = new ArrayList<>();
    private List<RevenueByProductGroupLine> byProductGroupLines = new ArrayList<>();

    private DocumentNumber fromNumber;
    private DocumentNumber toNumber;

    /**
     * The discount total is printed only when it is non-null and non-zero. The dispatch and
     * representation totals are printed whenever they are non-null, even at zero, and without
     * rounding.
     */
    private Money discountsTotal;
    private Money dispatchDocumentTotal;
    private Money representationsTotal;

    public ZReportDraftPrint(Context context) {
        this.context = context;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setFromTimestamp(Timestamp fromTimestamp) {
        this.fromTimestamp = fromTimestamp;
    }

    public void setToTimestamp(Timestamp toTimestamp) {
        this.toTimestamp = toTimestamp;
    }

    public void addByUserLine(RevenueByUserLine line) {
        byUserLines.add(line);
    }

    public void addByProductGroupLine(RevenueByProductGroupLine line) {
        byProductGroupLines.add(line);
    }

    public void addTaxPrintLine(TaxPrintLine line) {
        taxLines.add(line);
    }

    public void addPaymentLine(PaymentLine line) {
        paymentLines.add(line);
    }

    public void setFromNumber(DocumentNumber fromNumber) {
        this.fromNumber = fromNumber;
    }

    public void setToNumber(DocumentNumber toNumber) {
        this.toNumber = toNumber;
    }

    public void setDiscountsTotal(Money discountsTotal) {
        this.discountsTotal = discountsTotal;
    }

    public void setDispatchDocumentTotal(Money dispatchDocumentTotal) {
        this.dispatchDocumentTotal = dispatchDocumentTotal;
    }

    public void setRepresentationsTotal(Money representationsTotal) {
        this.representationsTotal = representationsTotal;
    }

    /**
     * Emits, in order: the centered header, left-aligned metadata, discounts and total, tax
     * recapitulation, payments, revenue by user, revenue by product group, dispatch and
     * representation totals, then three blank lines.
     */
    @Override
    public void preparePrint(DraftPrinter draftPrinter) {
        Resources res = context.getResources();

        addData(draftPrinter.setCenterAlignment());

        printHeader(draftPrinter);

        addNewLine(2);

        addData(draftPrinter.setLeftAlignment());

        printMetaData(draftPrinter, res);

        printLineDelimiter(LINE_DELIMITER_CHAR);

        if (discountsTotal != null && !discountsTotal.isZero()) {
            addData(draftPrinter.getLeftRightLine(res.getString(R.string.z_report_discounts),
                    discountsTotal.round().toLocalizedAmountString()));
            addNewLine();
        }

        // getTotal adds the unrounded net and tax amounts and rounds only once. printTaxes rounds
        // each rate separately, so this total can differ by rounding from the sum of the per-rate
        // totals.
        addData(draftPrinter.getLeftRightLine(res.getString(R.string.z_report_total),
                getTotal().round().toLocalizedCodeString()));

        printLineDelimiter(LINE_DELIMITER_CHAR);

        // Tax recapitulation is skipped when the only tax rate is zero
        if (!taxLines.isEmpty() && (taxLines.size() > 1 || !taxLines.get(0).getTaxRate().getPercentage().isZero())) {
            // The recapitulation is also skipped when there are no tax lines. With two or more
            // lines it is printed even if every rate is zero.
            printTaxes(draftPrinter, res);
        }

        addNewLine(2);
        printPayments(draftPrinter, res);

        addNewLine();
        printRevenueByUsers(draftPrinter, res);

        printRevenueByProductGroups(draftPrinter, res);

        addNewLine();
        addData(draftPrinter.getLineDelimiter(LINE_DELIMITER_CHAR));

        printDispatchDocumentsTotal(draftPrinter, res);

        printRepresentationTotal(draftPrinter, res);

        addNewLine(3);
    }

    /**
     * Prints its own leading break and closing delimiter, so the section vanishes entirely when
     * the total is null.
     */
    private void printRepresentationTotal(DraftPrinter draftPrinter, Resources res) {
        if (representationsTotal != null) {
            addNewLine();
            addData(draftPrinter.getLeftRightLine(res.getString(R.string.representation), representationsTotal.toLocalizedAmountString()));
            addNewLine();
            addData(draftPrinter.getLineDelimiter(LINE_DELIMITER_CHAR));
        }
    }

    private void printDispatchDocumentsTotal(DraftPrinter draftPrinter, Resources res) {
        if (dispatchDocumentTotal != null) {
            addNewLine();
            addData(draftPrinter.getLeftRightLine(res.getString(R.string.dispatch_documents), dispatchDocumentTotal.toLocalizedAmountString()));
            addNewLine();
            addData(draftPrinter.getLineDelimiter(LINE_DELIMITER_CHAR));
        }
    }

    /**
     * The heading and delimiter are always printed, even when there are no user lines, unlike the
     * product group section.
     */
    private void printRevenueByUsers(DraftPrinter draftPrinter, Resources res) {
        addData(res.getString(R.string.z_report_revenue_by_users));
        if (areNewLinesGreedy()) {
            addNewLine();
        }
        printLineDelimiter(LINE_DELIMITER_CHAR);
        for (RevenueByUserLine userLine : byUserLines) {
            addData(draftPrinter.getLeftRightLine(userLine.getUserName(), userLine.getAmount().toLocalizedCodeString()));
            addNewLine();
        }
        addNewLine();
    }

    private void printRevenueByProductGroups(DraftPrinter draftPrinter, Resources res) {
        // An empty product group list prints nothing at all, not even a heading.
        if (byProductGroupLines.isEmpty()) {
            return;
        }

        addData(res.getString(R.string.z_report_revenue_by_product_groups));
        if (areNewLinesGreedy()) {
            addNewLine();
        }
        printLineDelimiter(LINE_DELIMITER_CHAR);
        for (RevenueByProductGroupLine productGroupLine : byProductGroupLines) {
            addData(draftPrinter.getLeftRightLine(productGroupLine.getGroupName(), productGroupLine.getAmount().toLocalizedCodeString()));
            addNewLine();
        }
        addNewLine();
    }

    /**
     * Starts from zero, so an empty tax list yields a zero total.
     */
    private Money getTotal() {
        Money total = Money.zero();
        for (TaxPrintLine taxLine : taxLines) {
            total = total.add(taxLine.getNetTotal()).add(taxLine.getTaxTotal());
        }
        return total;
    }

    private void printMetaData(DraftPrinter draftPrinter, Resources res) {
        addData(getTitle(res));

        addNewLine();
        // The number row is left out for summaries, and its label depends on whether this is an X
        // or a Z report.
        if (!isSummaryReport()) {
            addData(draftPrinter.getLeftRightLine(res.getString(isXReport() ? R.string.x_report_number : R.string.z_report_number), number));
            addNewLine();
        }

        // No line break comes before this row because the previous row already ended with one.
        if (!fromTimestamp.equals(Timestamp.MIN_VALUE)) {
            addData(draftPrinter.getLeftRightLine(res.getString(R.string.z_report_from_date), fromTimestamp.toShortString()));
        }
        // The line break sits inside the check, so an X report ends its from-date row without one
        // here.
        if (!isXReport()) {
            addNewLine();
            addData(draftPrinter.getLeftRightLine(res.getString(R.string.z_report_to_date), toTimestamp.toShortString()));
        }
        // The invoice range appears only when both ends are set. A single set end is silently
        // ignored.
        if (fromNumber != null && toNumber != null) {
            addNewLine();
            addData(draftPrinter.getLeftRightLine(res.getString(R.string.z_report_invoice_numbers_from), fromNumber.toFormattedString()));
            addNewLine();
            addData(draftPrinter.getLeftRightLine(res.getString(R.string.z_report_invoice_numbers_to), toNumber.toFormattedString()));
        }
    }

    private String getTitle(Resources res) {
        // The summary check comes first, so a report with no number and no end timestamp gets the
        // summary title.
        if (isSummaryReport()) {
            return res.getString(R.string.revenue_summary_report_title);
        }

        return res.getString(isXReport() ? R.string.x_report_title : R.string.z_report_title);
    }

    // An X report has no end timestamp
    private boolean isXReport() {
        return toTimestamp == null;
    }

    // A summary report has no number
    private boolean isSummaryReport() {
        return number == null;
    }

    private void printTaxes(DraftPrinter draftPrinter, Resources res) {
        List<ColumnDefinition> columns = getTaxColumns();

        for (TaxPrintLine taxLine : taxLines) {
            // Each rate's amounts are rounded before they are added, so each printed total equals
            // the printed base plus the printed tax.
            Money taxAmount = taxLine.getTaxTotal().round();
            Money netAmount = taxLine.getNetTotal().round();

            // Each rate prints three rows. The tax type code appears only in the first column of
            // the first row, and the other two rows leave it blank.
            addData(draftPrinter.getLineAsColumns(columns, new String[]{taxLine.getTaxTypeCode(), res.getString(R.string.z_report_vat_base), netAmount.toLocalizedAmountString()}));
            addNewLine();

            addData(draftPrinter.getLineAsColumns(columns, new String[]{"", res.getString(R.string.z_report_vat_amount), taxAmount.toLocalizedAmountString()}));
            addNewLine();

            Money total = netAmount.add(taxAmount);
            addData(draftPrinter.getLineAsColumns(columns, new String[]{"", res.getString(R.string.z_report_vat_total), total.toLocalizedAmountString()}));
            addNewLine();
        }
        addNewLine();
    }

    /**
     * Every row array passed with these columns in printTaxes has three entries, one per column
     * defined here.
     */
    private List<ColumnDefinition> getTaxColumns() {
        List<ColumnDefinition> columns = new ArrayList<>();
        columns.add(new ColumnDefinition(6, ColumnDefinition.ColumnAlignment.LEFT));
        columns.add(new ColumnDefinition(16, ColumnDefinition.ColumnAlignment.LEFT));
        columns.add(new ColumnDefinition(0, ColumnDefinition.ColumnAlignment.RIGHT));
        return columns;
    }

    private void printPayments(DraftPrinter draftPrinter, Resources res) {
        addData(res.getString(R.string.z_report_payment_methods));
        if (areNewLinesGreedy()) {
            addNewLine();
        }

        printLineDelimiter(LINE_DELIMITER_CHAR);
        // No break follows the loop; preparePrint adds one before the user section.
        for (PaymentLine paymentLine : paymentLines) {
            addData(draftPrinter.getLeftRightLine(
                    paymentLine.getPaymentMethodName(),
                    paymentLine.getAmount().toLocalizedCodeString()
            ));
            addNewLine();
        }
    }
}
