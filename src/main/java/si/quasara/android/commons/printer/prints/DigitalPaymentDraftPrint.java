/*
 * Abstract base for receipts that show a digital payment token. Subclasses supply the title and
 * description string resource ids and print the token itself. preparePrint lays out a centered
 * header, a double-height bold title, the description and the token, then calls printPreFooter for
 * the amount, currency and date. Callers set tokenValue and localizedGrossTotal before
 * preparePrint runs, because printToken and the pre-footer read them.
 */
package si.quasara.android.commons.printer.prints;

import android.content.Context;
import android.content.res.Resources;

import si.quasara.android.commons.R;
import si.quasara.android.commons.printer.DraftPrinter;

public abstract class DigitalPaymentDraftPrint extends SalesDocumentDraftPrint {

    protected abstract int getDigitalPaymentTitleId();
    protected abstract int getDigitalPaymentDescriptionId();
    protected abstract void printToken(DraftPrinter draftPrinter);
    private String tokenValue;
    private String localizedGrossTotal;

    public DigitalPaymentDraftPrint(Context context) {
        super(context);
    }

    /**
     * These prints do not use the print counter, and their document number and name are empty
     * strings.
     */
    @Override
    public boolean mustHandlePrintCounter() {
        return false;
    }

    @Override
    public void setNumber(String number) {
        // do nothing
    }

    @Override
    protected String getNumber() {
        // not needed
        return "";
    }

    @Override
    protected String getDocumentName() {
        // not needed
        return "";
    }

    @Override
    public void preparePrint(DraftPrinter draftPrinter) {
        Resources resources = context.getResources();
        String digitalPaymentTitle = resources.getString(getDigitalPaymentTitleId());
        String digitalPaymentDescription = resources.getString(getDigitalPaymentDescriptionId());

        addData(draftPrinter.setCenterAlignment());
        printHeader(draftPrinter);

        addNewLine();
        addData(draftPrinter.setDoubleHeightBold());
        addData(digitalPaymentTitle);
        // Restores normal size and weight after the title, so the description and token print at
        // normal size.
        addData(draftPrinter.setSingleSizeAndNormalWeight());
        addNewLine();

        addNewLine();
        addData(digitalPaymentDescription);
        addNewLine();

        addNewLine();
        printToken(draftPrinter);

        printPreFooter(draftPrinter);
    }

    @Override
    protected void printPreFooter(DraftPrinter draftPrinter) {
        Resources resources = context.getResources();
        String forPayment = resources.getString(R.string.for_payment);
        String date = resources.getString(R.string.date);

        addNewLine();
        // Switches away from the centered alignment set in preparePrint, so amount and date are
        // left-aligned.
        addData(draftPrinter.setLeftAlignment());
        // With localizedGrossTotal "12,50" and currency code "EUR", the line is the for_payment
        // text, "12,50" and "EUR" joined by single spaces. An unset total appears as "null"
        // through string concatenation.
        addData(forPayment + " " + localizedGrossTotal + " " + getCurrencyCode());
        addNewLine();
        addData(date + " " + SHORT_DATE_FORMAT.format(getDocumentTimestamp()));
        addNewLine();
        // Four extra blank lines follow the date.
        addNewLine(4);
    }

    public void setTokenValue(String tokenValue) {
        this.tokenValue = tokenValue;
    }

    protected String getTokenValue() {
        return tokenValue;
    }

    public void setLocalizedGrossTotal(String localizedGrossTotal) {
        this.localizedGrossTotal = localizedGrossTotal;
    }

}
