package si.quasara.android.commons.printer.prints;

import android.content.Context;

import si.quasara.android.commons.R;
import si.quasara.android.commons.printer.DraftPrinter;

/**
 * A printed dispatch document (goods handed over to the customer, invoiced later): "Dispatch
 * document <number>", with a line for the receiver's signature in the pre-footer. No print
 * counter.
 */
public class DispatchDocumentDraftPrint extends SalesDocumentDraftPrint {

    private String number;

    public DispatchDocumentDraftPrint(Context context) {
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
        return context.getString(R.string.dispatch_document);
    }

    @Override
    public boolean mustHandlePrintCounter() {
        return false;
    }

    @Override
    protected void printPreFooter(DraftPrinter printer) {
        addData(printer.setLeftAlignment());
        addData(context.getString(R.string.received_by));
        addNewLine(2);
        printLineDelimiter('_');
        addNewLine();
    }
}
