/*
 * Builds the printable byte stream of a sales receipt for a DraftPrinter. Callers fill the fields
 * through setters, addLine and addPayment, then call preparePrint, which renders numberOfCopies
 * copies. preparePrintCopy lays out each copy in a fixed order: header, customer, document title,
 * item lines, discounts, totals, tax table or a not-VAT-liable note, payments, date and agent, tax
 * references, QR code and footer. Totals are recomputed from the lines and the document discount
 * on every call, so they follow the current line list. Subclasses supply the document name and
 * number, a pre-footer block and optional org unit details, and may override the QR value and the
 * tax reference texts. A CHD6800 device, an Adyen API printer, compact mode and display printers
 * each change spacing or which blocks appear.
 */
package si.quasara.android.commons.printer.prints;

import android.content.Context;
import android.content.res.Resources;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import si.quasara.android.commons.DeviceHelper;
import si.quasara.android.commons.R;
import si.quasara.android.commons.barcodes.QrCode;
import si.quasara.android.commons.data.Discount;
import si.quasara.android.commons.data.Money;
import si.quasara.android.commons.data.TaxPrintLinesBuilder;
import si.quasara.android.commons.fiscalisation.slo.QrCodeValueGenerator;
import si.quasara.android.commons.i18n.I18n;
import si.quasara.android.commons.printer.ColumnDefinition;
import si.quasara.android.commons.printer.DisplayPrinter;
import si.quasara.android.commons.printer.DraftPrint;
import si.quasara.android.commons.printer.DraftPrinter;
import si.quasara.android.commons.utils.StringUtils;

public abstract class SalesDocumentDraftPrint extends DraftPrint
{
    /**
     * Day and month come out without leading zeros; only the no-seconds variant is used for the
     * printed document time.
     */
    public static final SimpleDateFormat SHORT_DATE_FORMAT = new SimpleDateFormat("d.M.yyyy HH:mm:ss");
    public static final SimpleDateFormat SHORT_DATE_FORMAT_NO_SECONDS = new SimpleDateFormat("d.M.yyyy HH:mm");

    /**
     * Printed in place of a missing tax reference. hasTaxReference also treats a stored reference
     * equal to it, ignoring case, as absent.
     */
    private static final String NOT_FISCALIZED_TAX_REFERENCE = "Ni povezave";

    private PartySummary customer;
    private String protectedTaxReference;
    private String taxReference;
    /**
     * setTaxReference derives this flag, and setSignatureError sets it directly, so the later call
     * wins.
     */
    protected boolean signatureError = false;
    private String vatNumber;
    private Long vendorTaxNumber;
    private String orgUnitId;
    private String workstationId;
    /**
     * Printed right-aligned, one entry per line, before the date line. paymentMethods and
     * originalPayments are only stored and handed out here, never printed.
     */
    private List<String> payments = new ArrayList<>();
    private List<String> paymentMethods = new ArrayList<>();
    private List<PaymentCodeAndAmount> originalPayments = new ArrayList<>();
    private String salesAgentPublicName = "";
    private String footer;
    /**
     * preparePrint renders this many full copies, so zero or a negative value renders nothing.
     */
    private int numberOfCopies = 1;
    private String servicePointsLabel;
    private List<SalesDocumentPrintLine> lines = new ArrayList<>();
    private Discount documentDiscount;
    private Date documentTimestamp;
    private boolean vendorVatLiable = true;
    protected Context context;
    private long documentId;
    private boolean compact = false;
    /**
     * Used only as a fallback when the real QR code cannot be printed; printQrCode below switches
     * the real one off.
     */
    private boolean printTestQrCode = false;
    private boolean printQrCode = true;
    private String additionalDocumentDescription;
    private String comment;
    private boolean voided;
    private String voidReason;
    private String currencyCode;
    private String commercial;

    public SalesDocumentDraftPrint(Context context)
    {
        this.context = context;
    }

    public void addPayment(String paymentCodeAndLabel)
    {
        payments.add(paymentCodeAndLabel);
    }

    /**
     * Clears first, so the array fully replaces earlier payments. An empty array leaves none, and
     * the payments block is then skipped.
     */
    public void replacePayments(String[] paymentCodesAndLabels)
    {
        payments.clear();

        for (String payment : paymentCodesAndLabels)
            addPayment(payment);
    }

    /**
     * Replaces rather than appends. The list is returned as is by getOriginalPayments.
     */
    public void replaceOriginalPayments(List<PaymentCodeAndAmount> newPayments)
    {
        originalPayments.clear();
        originalPayments.addAll(newPayments);
    }

    public void addPaymentMethod(String paymentCodeAndLabel)
    {
        paymentMethods.add(paymentCodeAndLabel);
    }

    public void replacePaymentMethods(String[] paymentCodesAndLabels)
    {
        paymentMethods.clear();

        for (String paymentCodesAndLabel : paymentCodesAndLabels)
            addPaymentMethod(paymentCodesAndLabel);
    }

    public List<String> getPaymentMethods()
    {
        return paymentMethods;
    }

    public void setSalesAgentName(String salesAgentPublicName)
    {
        this.salesAgentPublicName = salesAgentPublicName;
    }

    public void setCurrencyCode(String currencyCode)
    {
        this.currencyCode = currencyCode;
    }

    public void addLine(SalesDocumentPrintLine line)
    {
        lines.add(line);
    }

    /**
     * Read-only view over the live list: later addLine calls show through it, but callers cannot
     * change it.
     */
    protected List<SalesDocumentPrintLine> getLines()
    {
        return Collections.unmodifiableList(lines);
    }

    public void setFooter(String footer)
    {
        // The literal text "null" in any letter case counts as no footer. For example,
        // setFooter("NULL") stores null, so printFooter prints no footer line.
        this.footer = footer != null && footer.equalsIgnoreCase("null") ? null : footer;
    }

    public void setNumberOfCopies(int numberOfCopies)
    {
        this.numberOfCopies = numberOfCopies;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public void setVoided(boolean voided)
    {
        this.voided = voided;
    }

    public void setCommercial(String commercial)
    {
        this.commercial = commercial;
    }

    public void setVoidReason(String voidReason)
    {
        this.voidReason = voidReason;
    }

    public void setDocumentDiscount(Discount discount)
    {
        this.documentDiscount = discount;
    }

    public String getCurrencyCode()
    {
        return currencyCode;
    }

    /**
     * Sums each line's base gross price, before line and document discounts, and rounds to a
     * payable amount once at the end.
     */
    public Money getTotalWithoutDiscounts()
    {
        Money total = new Money(BigDecimal.ZERO, currencyCode);

        for (SalesDocumentPrintLine line : lines)
            total = total.add(line.getLinePrice().getBaseGrossPrice());

        return total.roundToPayable();
    }

    /**
     * Applies the document discount to each line's already line-discounted gross price and rounds
     * per line before summing. Example: lines of 10.00 and 5.00 with a 10% discount give 9.00 +
     * 4.50 = 13.50. Without a set discount this equals getTotalWithoutDocumentDiscount, which
     * keeps the document discount amount at zero.
     */
    public Money getTotal()
    {
        if (!isDocumentDiscountSet())
            return getTotalWithoutDocumentDiscount();

        Money total = new Money(BigDecimal.ZERO, currencyCode);

        for (SalesDocumentPrintLine line : lines)
            total = total.add(documentDiscount.apply(line.getLinePrice().getDiscountedGrossPrice()).round());

        return total.roundToPayable();
    }

    /**
     * Continuing the example in getTotal: 15.00 - 13.50 = 1.50.
     */
    private Money getDocumentDiscountAmount()
    {
        return getTotalWithoutDocumentDiscount().subtract(getTotal());
    }

    /**
     * Only the line-level discounts. Example: base prices 12.00 and 5.00 discounted to 10.00 and
     * 5.00 give 17.00 - 15.00 = 2.00.
     */
    private Money getOrderLinesDiscountAmount()
    {
        return getTotalWithoutDiscounts().subtract(getTotalWithoutDocumentDiscount());
    }

    /**
     * Rounds each line's discounted gross price before summing, the same per-line rounding that
     * getTotal uses.
     */
    private Money getTotalWithoutDocumentDiscount()
    {
        Money total = new Money(BigDecimal.ZERO, currencyCode);

        for (SalesDocumentPrintLine line : lines)
            total = total.add(line.getLinePrice().getDiscountedGrossPrice().round());

        return total.roundToPayable();
    }

    public abstract void setNumber(String number);

    protected abstract String getNumber();

    protected abstract String getDocumentName();

    protected abstract void printPreFooter(DraftPrinter printer);

    public abstract boolean mustHandlePrintCounter();

    protected void printOrgUnitAndWorkStationDetails(DraftPrinter printer)
    {
        // optional override; prints nothing by default
    }

    private boolean isDocumentDiscountSet()
    {
        return documentDiscount != null && documentDiscount.isSet();
    }

    /**
     * Groups the lines into one row per tax rate through TaxPrintLinesBuilder, then sorts them by
     * TaxPrintLine's natural order.
     */
    private List<TaxPrintLine> getTaxLines()
    {
        List<TaxPrintLine> taxLines = new TaxPrintLinesBuilder().processLines(lines).build();
        Collections.sort(taxLines);

        return taxLines;
    }

    Context getContext()
    {
        return context;
    }

    /**
     * Together with isCopyPrint, feeds the copy label in printDescriptionAndNumber.
     */
    int getPrintCount()
    {
        return 1;
    }

    /**
     * Copies are separated by two new lines, with none after the last. For example, 3 copies get
     * separators after copies 1 and 2 only.
     */
    @Override
    public void preparePrint(DraftPrinter printer)
    {
        for (int i = 0; i < numberOfCopies; i++)
        {
            preparePrintCopy(printer);

            if (numberOfCopies > 1 && i < numberOfCopies - 1)
                addNewLine(2);
        }
    }

    /**
     * documentTimestamp must be set before this runs, because the date line formats it
     * unconditionally.
     */
    private void preparePrintCopy(DraftPrinter printer)
    {
        Resources r = context.getResources();

        // Resets size and weight before selecting the CHD6800 font. The font is selected again
        // after the title and after the totals.
        addData(printer.setSingleSizeAndNormalWeight());
        setFont();
        addData(printer.setCenterAlignment());

        // Compact mode drops the header, the blank line after the customer block, the QR code, the
        // footer and the trailing blank lines.
        if (!compact)
            printHeader(printer);

        if (hasCustomer())
            printCustomer();

        if (!compact)
            addNewLine();

        printDescriptionAndNumber(printer, r);
        setFont();
        addNewLine(2);
        addData(printer.setLeftAlignment());
        printLines(printer);
        printDiscounts(printer, r);
        printTotals(printer, r);
        setFont();

        if (vendorVatLiable)
            printTaxes(printer, r);
        else
            printNotVatLiableLabel();

        if (payments.size() != 0)
        {
            printPayments(printer);
            addNewLine();
        }

        addData(printer.getLeftRightLine(SHORT_DATE_FORMAT_NO_SECONDS.format(documentTimestamp), salesAgentPublicName));

        if (!areNewLinesGreedy())
            addNewLine();

        addData(StringUtils.toSingleLine(servicePointsLabel));
        printOrgUnitAndWorkStationDetails(printer);

        if (hasProtectedTaxReference())
        {
            // CHD6800 devices and Adyen API printers get two blank lines before the references;
            // other printers get one.
            addNewLine(DeviceHelper.isCHD6800() || isAdyenApiPrinter() ? 2 : 1);
            printTaxReferences();
        }

        // On an Adyen API printer the pre-footer, comment and footer are printed here, before the
        // QR code, and the end-of-document block below is skipped.
        if (isAdyenApiPrinter())
        {
            addNewLine(2);
            printEndOfDocument(printer);
        }

        // The real QR code takes priority, then the test code; when neither is printed, two blank
        // lines take their place.
        if (isAbleToPrintQrCode(printer))
            printQrCode(printer);
        else if (printTestQrCode)
            printTestQrCode(printer);
        else
            addNewLine(2);

        if (!isAdyenApiPrinter())
        {
            printEndOfDocument(printer);
            // Trailing blank lines are left out only on a CHD6800 that has a cutter.
            if (!DeviceHelper.isCHD6800() || !printer.hasCutter())
                createEmptyLines();
        }
    }

    private void printEndOfDocument(DraftPrinter printer)
    {
        printPreFooter(printer);
        printComment();

        if (!compact)
            printFooter(printer);
    }

    /**
     * All four conditions must hold: a non-empty QR value, no compact mode, a printer that is not
     * a DisplayPrinter, and printQrCode enabled.
     */
    protected boolean isAbleToPrintQrCode(DraftPrinter printer)
    {
        return hasQrCodeValue() && !compact && !(printer instanceof DisplayPrinter) && printQrCode;
    }

    protected boolean hasQrCodeValue()
    {
        return !StringUtils.isEmptyOrNull(provideQrCodeValue());
    }

    /**
     * CHD6800 devices get their own symbol command between two new lines. Other printers use the
     * inherited printQrCode(QrCode).
     */
    private void printQrCode(DraftPrinter printer)
    {
        addData(printer.setCenterAlignment());

        String qrCodeValue = provideQrCodeValue();
        QrCode qrCode = new QrCode(qrCodeValue);

        if (DeviceHelper.isCHD6800())
        {
            addNewLine();
            addData(qrCode.getSetSymbolAndPrintForChd());
            addNewLine();
        }
        else
            printQrCode(qrCode);
    }

    /**
     * Built from the protected tax reference, the vendor tax number and the document time. Without
     * a protected reference the value is empty, which turns the QR code off through
     * hasQrCodeValue.
     */
    protected String provideQrCodeValue()
    {
        return hasProtectedTaxReference()
               ? new QrCodeValueGenerator(protectedTaxReference, vendorTaxNumber, documentTimestamp).generate()
               : "";
    }

    /**
     * Prints a fixed test address, centred after one blank line.
     */
    private void printTestQrCode(DraftPrinter printer)
    {
        addNewLine();
        addData(printer.setCenterAlignment());
        printQrCode(new QrCode("http://www.vendor.example"));
    }

    /**
     * Adds three blank lines unless in compact mode.
     */
    private void createEmptyLines()
    {
        if (!compact)
            addNewLine(3);
    }

    private void printNotVatLiableLabel()
    {
        addData(context.getString(R.string.not_vat_liable));
        addNewLine(2);
    }

    /**
     * Prints the footer and then the commercial text, with a blank line between them only when
     * both are present. Alignment is restored to left afterwards.
     */
    private void printFooter(DraftPrinter printer)
    {
        addData(printer.setCenterAlignment());

        if (footer != null && footer.length() > 0)
        {
            addData(footer);
            addNewLine();
        }

        if (commercial != null && commercial.length() > 0)
        {
            if (footer != null && footer.length() > 0)
                addNewLine();

            addData(commercial);
            addNewLine();
        }

        addData(printer.setLeftAlignment());
    }

    /**
     * Null or empty comments print nothing, including the surrounding blank lines.
     */
    private void printComment()
    {
        if (comment == null || comment.length() == 0)
            return;

        addNewLine();
        addData(comment);
        addNewLine(2);
    }

    /**
     * Builds one string, "protected-name: value, reference-name: value or alternative", wrapped to
     * the printer width. Adyen API printers get no trailing blank lines.
     */
    private void printTaxReferences()
    {
        StringBuilder taxReferenceInfo = new StringBuilder();
        taxReferenceInfo.append(getProtectedTaxReferenceName()).append(": ");
        taxReferenceInfo.append(protectedTaxReference).append(", ");
        taxReferenceInfo.append(getTaxReferenceName()).append(": ");
        taxReferenceInfo.append(hasTaxReference() ? taxReference : getEmptyTaxReferenceAlternative());

        addData(StringUtils.wrapSingleLine(taxReferenceInfo.toString(), getPrinterWidthInCharacters()));
        addNewLine(isAdyenApiPrinter() ? 0 : 2);
    }

    protected String getEmptyTaxReferenceAlternative()
    {
        return NOT_FISCALIZED_TAX_REFERENCE;
    }

    private String getProtectedTaxReferenceName()
    {
        return context.getString(R.string.invoice_print_protected_taxreference_name);
    }

    protected String getTaxReferenceName()
    {
        return context.getString(R.string.invoice_print_taxreference_name);
    }

    private void setFont()
    {
        // ESC M 1 font selection command for the CHD6800 printer
        if (DeviceHelper.isCHD6800())
            addData(new byte[]{ 27, 0x4D, 01 });
    }

    private void printPayments(DraftPrinter printer)
    {
        addData(printer.setRightAlignment());

        for (String payment : payments)
        {
            addData(payment);
            addNewLine();
        }

        addData(printer.setLeftAlignment());
    }

    /**
     * A header row, then one row per tax rate with the net and tax totals each rounded. Rows end
     * with a new line only when areNewLinesGreedy is false.
     */
    private void printTaxes(DraftPrinter printer, Resources r)
    {
        List<ColumnDefinition> columns = getTaxColumns();
        addData(printer.getLineAsColumns(columns, r.getString(R.string.vat_type), r.getString(R.string.vat_base), r.getString(R.string.vat_amount)));

        if (!areNewLinesGreedy())
            addNewLine();

        for (TaxPrintLine taxLine : getTaxLines())
        {
            String vatBaseAmount = taxLine.getNetTotal().round().toLocalizedAmountString();
            String vatAmount = taxLine.getTaxTotal().round().toLocalizedAmountString();
            addData(printer.getLineAsColumns(columns, taxLine.getLocalizedName(), vatBaseAmount, vatAmount));

            if (!areNewLinesGreedy())
                addNewLine();
        }

        addNewLine();
    }

    /**
     * The rate name is left-aligned in 8 characters, and the base is right-aligned in 11. The tax
     * amount column is declared with width 0.
     */
    private List<ColumnDefinition> getTaxColumns()
    {
        List<ColumnDefinition> columns = new ArrayList<>();
        columns.add(new ColumnDefinition(8, ColumnDefinition.ColumnAlignment.LEFT));
        columns.add(new ColumnDefinition(11, ColumnDefinition.ColumnAlignment.RIGHT));
        columns.add(new ColumnDefinition(0, ColumnDefinition.ColumnAlignment.RIGHT));
        return columns;
    }

    /**
     * The amount is counted twice in the padding because it is printed with setDoubleSizeBold, so
     * each character takes two columns. Example: a width of 32, a 12-character label and a
     * 9-character amount give 12 + 18 = 30, so 2 spaces of padding.
     */
    private void printTotals(DraftPrinter printer, Resources r)
    {
        String forPaymentTotalLabel = r.getString(R.string.for_payment_total);
        String totalWithVat = getTotal().round().toLocalizedCodeString();
        int totalStringLength = forPaymentTotalLabel.length() + totalWithVat.length() * 2;
        int totalPaddingCount = printer.getWidthInCharacters() - totalStringLength;

        // Adyen API printers get a plain left-right line with no size commands.
        if (isAdyenApiPrinter())
        {
            addData(printer.getLeftRightLine(forPaymentTotalLabel, totalWithVat));
        }
        else
        {
            addData(printer.setDoubleHeight());
            addData(forPaymentTotalLabel);
            addData(StringUtils.repeatChar(' ', totalPaddingCount));
            addData(printer.setDoubleSizeBold());
            addData(totalWithVat);
            addData(printer.setSingleSizeAndNormalWeight());
        }

        printLineDelimiter('-');
    }

    /**
     * A non-zero document discount amount means getTotal took its discount branch, so
     * documentDiscount is non-null where its percentage is read.
     */
    private void printDiscounts(DraftPrinter printer, Resources r)
    {
        Money documentDiscountAmount = getDocumentDiscountAmount();

        if (!documentDiscountAmount.isZero())
        {
            String documentDiscountLabelWithRate = r.getString(R.string.discount) + " (" + documentDiscount.getPercentage() + ")";
            String documentDiscountTotal = documentDiscountAmount.toLocalizedAmountString();
            int totalStringLength = documentDiscountLabelWithRate.length() + documentDiscountTotal.length();
            int totalPaddingCount = printer.getWidthInCharacters() - totalStringLength;

            addData(documentDiscountLabelWithRate);
            addData(StringUtils.repeatChar(' ', totalPaddingCount));
            addData(documentDiscountTotal);
        }

        Money orderLinesDiscountAmount = getOrderLinesDiscountAmount();

        if (!orderLinesDiscountAmount.isZero())
        {
            // The printed total discount covers both kinds. In the running example, 2.00 + 1.50 =
            // 3.50. It is shown only when line discounts exist.
            orderLinesDiscountAmount = orderLinesDiscountAmount.add(documentDiscountAmount);

            addData(printer.getLeftRightLine(r.getString(R.string.discount_total), orderLinesDiscountAmount.toLocalizedAmountString()));
            addNewLine();
        }
    }

    /**
     * Each item takes one of two layouts. The one-line layout has the name on the left and the
     * line total on the right. Otherwise the name, description and comment come first, followed by
     * a "qty x unit price (discount)" row with the total on the right.
     */
    private void printLines(DraftPrinter printer)
    {
        for (Iterator<SalesDocumentPrintLine> iterator = lines.iterator(); iterator.hasNext(); )
        {
            SalesDocumentPrintLine line = iterator.next();

            // BigDecimal.equals also compares scale, so a quantity of 1.000 takes the multi-line
            // layout. Example: "Coffee" plus " 2.50" is 11 characters, which fits a 32-character
            // width.
            boolean singleLineItem = line.getQuantity().toBigDecimal().equals(BigDecimal.ONE)
                                     && getLineDiscountString(line).length() == 0
                                     && (line.getProductName() + " " + line.getLinePrice().getDiscountedGrossPrice().round().toLocalizedAmountString()).length()
                                        <= printer.getWidthInCharacters();

            if (singleLineItem)
            {
                addData(printer.getLeftRightLine(line.getProductName(), line.getLinePrice().getDiscountedGrossPrice().round().toLocalizedAmountString()));
                addProductDescription(line);

                if (line.isCommentSet())
                    addData(line.getComment());
            }
            else
            {
                addData(line.getProductName());
                addNewLine();

                addProductDescription(line);

                if (line.isCommentSet())
                {
                    addData(line.getComment());
                    addNewLine();
                }

                // For example, quantity 2 at a base unit price of 1.20 gives "2 x 1.20", followed
                // by the discount suffix when one is set.
                String qty = I18n.i18n(line.getQuantity().toBigDecimal()) + " x "
                             + line.getUnitPrice().getBaseGrossPrice().toLocalizedAmountString()
                             + getLineDiscountString(line);
                addData(printer.getLeftRightLine(qty, line.getLinePrice().getDiscountedGrossPrice().round().toLocalizedAmountString()));
            }

            // No separating new line after the last item, and none at all when areNewLinesGreedy
            // is true.
            if (iterator.hasNext() && !areNewLinesGreedy())
                addNewLine();
        }

        printLineDelimiter('-');
    }

    private void addProductDescription(SalesDocumentPrintLine line)
    {
        if (line.isProductDescriptionSet())
        {
            addData(line.getProductDescription());
            addNewLine();
        }
    }

    /**
     * Returns an empty string when there is no line discount; printLines uses that as one of its
     * one-line conditions.
     */
    private String getLineDiscountString(SalesDocumentPrintLine line)
    {
        return line.isDiscountSet() ? " (-" + line.getDiscount().getPercentage().toString() + ")" : "";
    }

    /**
     * A voided document prints the voided label, and a void reason then appears only for documents
     * that are not voided.
     */
    private void printDescriptionAndNumber(DraftPrinter printer, Resources r)
    {
        addData(getDocumentName() + " " + getNumber());

        if (isCopyPrint())
        {
            addNewLine();
            // The copy number is one less than the print count, so a third print is labelled copy
            // 2.
            addData(r.getString(R.string.copy_print, (getPrintCount() - 1)));
        }

        if (additionalDocumentDescription != null && additionalDocumentDescription.length() > 0)
        {
            addNewLine();
            addData(additionalDocumentDescription);
        }

        if (voided)
        {
            addNewLine(2);
            addData(r.getString(R.string.invoice_voided));
        }
        else if (voidReason != null && voidReason.length() > 0)
        {
            addNewLine(2);
            addData(voidReason);
        }
    }

    boolean isCopyPrint()
    {
        return false;
    }

    public void setPrintTestQrCode(boolean printTestQrCode)
    {
        this.printTestQrCode = printTestQrCode;
    }

    /**
     * Called only when hasCustomer is true. The name line and the VAT line are always printed, the
     * VAT line empty when there is no number.
     */
    private void printCustomer()
    {
        addNewLine(2);

        addData(customer.getName());
        addNewLine();

        if (customer.getAddressLine() != null)
        {
            addData(customer.getAddressLine());
            addNewLine();
        }

        // Prints when either part exists; the missing one becomes empty, leaving a single space at
        // the edge.
        if (customer.getZipCode() != null || customer.getCity() != null)
        {
            String city = StringUtils.emptyIfNull(customer.getZipCode()) + " " + StringUtils.emptyIfNull(customer.getCity());
            addData(city);
            addNewLine();
        }

        if (customer.getCountry() != null && customer.getCountry().length() != 0)
        {
            addData(customer.getCountry());
            addNewLine();
        }

        addData(StringUtils.emptyIfNull(customer.getVatNumber()));
        addNewLine();
    }

    /**
     * A stored placeholder text counts as no reference, so getEmptyTaxReferenceAlternative is
     * printed instead.
     */
    protected boolean hasTaxReference()
    {
        return taxReference != null && taxReference.length() != 0 && !taxReference.equalsIgnoreCase(NOT_FISCALIZED_TAX_REFERENCE);
    }

    private boolean hasProtectedTaxReference()
    {
        return protectedTaxReference != null && protectedTaxReference.length() != 0;
    }

    private boolean hasCustomer()
    {
        return customer != null;
    }

    public void setTimestamp(Date timestamp)
    {
        this.documentTimestamp = timestamp;
    }

    /**
     * taxReference must be non-null because endsWith is called on it. The flag becomes true only
     * when the reference ends with the fixed suffix, and it overwrites any earlier
     * setSignatureError.
     */
    public void setTaxReference(String taxReference)
    {
        this.taxReference = taxReference;
        signatureError = taxReference.endsWith("U2ljaGVyaGVpdHNlaW5yaWNodHVuZyBhdXNnZWZhbGxlbg");
    }

    public void setProtectedTaxReference(String protectedTaxReference)
    {
        this.protectedTaxReference = protectedTaxReference;
    }

    protected String getVatNumber()
    {
        return vatNumber;
    }

    public void setVatNumber(String vatNumber)
    {
        this.vatNumber = vatNumber;
    }

    protected String getOrgUnitId()
    {
        return orgUnitId;
    }

    public void setOrgUnitId(String orgUnitId)
    {
        this.orgUnitId = orgUnitId;
    }

    protected String getWorkstationId()
    {
        return workstationId;
    }

    public void setWorkstationId(String workstationId)
    {
        this.workstationId = workstationId;
    }

    public void setCustomer(PartySummary customer)
    {
        this.customer = customer;
    }

    public void setServicePointsLabel(String servicePointsLabel)
    {
        this.servicePointsLabel = servicePointsLabel;
    }

    public void setVendorVatLiable(boolean vendorVatLiable)
    {
        this.vendorVatLiable = vendorVatLiable;
    }

    public void setDocumentId(long documentId)
    {
        this.documentId = documentId;
    }

    public long getDocumentId()
    {
        return documentId;
    }

    public void setCompactMode(boolean compactMode)
    {
        compact = compactMode;
    }

    public void setVendorTaxNumber(Long vendorTaxNumber)
    {
        this.vendorTaxNumber = vendorTaxNumber;
    }

    public void setAdditionalDocumentDescription(String additionalDocumentDescription)
    {
        this.additionalDocumentDescription = additionalDocumentDescription;
    }

    public boolean isPrintQrCode()
    {
        return printQrCode;
    }

    public void setPrintQrCode(boolean printQrCode)
    {
        this.printQrCode = printQrCode;
    }

    public boolean isCompact()
    {
        return compact;
    }

    public boolean isSignatureError()
    {
        return signatureError;
    }

    public void setSignatureError(boolean signatureError)
    {
        this.signatureError = signatureError;
    }

    public Date getDocumentTimestamp()
    {
        return documentTimestamp;
    }

    /**
     * TreeMap keeps the entries sorted by key.
     */
    private Map<String, String> extraData = new TreeMap<>();

    protected List<String> getExtraDataKeys()
    {
        return new ArrayList<>();
    }

    /**
     * Keeps only keys listed by getExtraDataKeys and skips keys missing from data. With the
     * default empty key list, extraData always stays empty.
     */
    public void setExtraData(Map<String, String> data)
    {
        extraData.clear();

        for (String key : getExtraDataKeys())
        {
            if (data.containsKey(key))
                extraData.put(key, data.get(key));
        }
    }

    public Map<String, String> getExtraData()
    {
        return extraData;
    }

    public List<PaymentCodeAndAmount> getOriginalPayments()
    {
        return originalPayments;
    }

}
