package si.quasara.android.commons.printer.prints;

import android.content.Context;

import si.quasara.android.commons.R;
import si.quasara.android.commons.printer.DraftPrinter;

/**
 * A printed sales order (the open order as it stands): "Order <number>" with its lines, totals and
 * taxes, and a centred note in the pre-footer that it is not an invoice. It has no fiscal
 * references and no print counter.
 */
public class SalesOrderDraftPrint extends SalesDocumentDraftPrint {

    private String number;

    public SalesOrderDraftPrint(Context context) {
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
        return context.getString(R.string.order);
    }

    @Override
    public boolean mustHandlePrintCounter() {
        return false;
    }

    @Override
    protected void printPreFooter(DraftPrinter printer) {
        addData(printer.setCenterAlignment());
        addData(context.getString(R.string.sales_order_not_invoice));
        addNewLine(2);
        addData(printer.setLeftAlignment());
    }
}
