package si.quasara.android.commons.printer.prints;

import android.content.Context;

import si.quasara.android.commons.R;
import si.quasara.android.commons.printer.DraftPrinter;

/**
 * A printed representation (an internal document for goods given away on the house):
 * "Representation <number>", with a line for the signature of whoever approves it in the
 * pre-footer. No print counter.
 */
public class RepresentationDraftPrint extends SalesDocumentDraftPrint {

    private String number;

    public RepresentationDraftPrint(Context context) {
        super(context);
    }

    @Override
    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    protected String getNumber() {
        return number;
    }

    @Override
    protected String getDocumentName() {
        return context.getString(R.string.representation);
    }

    @Override
    public boolean mustHandlePrintCounter() {
        return false;
    }

    @Override
    protected void printPreFooter(DraftPrinter printer) {
        addData(printer.setLeftAlignment());
        addData(context.getString(R.string.signature));
        addNewLine(2);
        printLineDelimiter('_');
        addNewLine();
    }
}
