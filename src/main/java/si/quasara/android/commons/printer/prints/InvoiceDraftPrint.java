package si.quasara.android.commons.printer.prints;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import si.quasara.android.commons.R;
import si.quasara.android.commons.printer.DraftPrinter;
import si.quasara.android.commons.utils.StringUtils;

/**
 * A printed invoice (receipt): "Invoice <number>", with the fiscal references and QR code when
 * the invoice has them, and the loyalty points in the pre-footer. A successful local print must be
 * counted by the back office (mustHandlePrintCounter), and a reprint is labelled as a copy.
 */
public class InvoiceDraftPrint extends SalesDocumentDraftPrint {

    /**
     * Extra data key: how many times the back office has already counted a print of this invoice.
     * Missing or 0 for a first print; N gives "Copy no. N".
     */
    public static final String PRINT_COUNTER_KEY = "printCounter";

    private String number;
    private String qrCodeValue;
    private Long orderId;
    private Integer points;

    public InvoiceDraftPrint(Context context) {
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
        return context.getString(R.string.invoice);
    }

    @Override
    public boolean mustHandlePrintCounter() {
        return true;
    }

    /**
     * A QR code value given by the back office; it takes the place of the value generated from
     * the protected tax reference.
     */
    public void setQrCodeValue(String qrCodeValue) {
        this.qrCodeValue = qrCodeValue;
    }

    /**
     * The order the invoice was issued for.
     */
    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    /**
     * Loyalty points of the invoice; printed in the pre-footer once set.
     */
    public void setPoints(int points) {
        this.points = points;
    }

    @Override
    protected String provideQrCodeValue() {
        return StringUtils.isEmptyOrNull(qrCodeValue) ? super.provideQrCodeValue() : qrCodeValue;
    }

    @Override
    protected List<String> getExtraDataKeys() {
        return Collections.singletonList(PRINT_COUNTER_KEY);
    }

    @Override
    int getPrintCount() {
        String printCounter = getExtraData().get(PRINT_COUNTER_KEY);
        return StringUtils.isEmptyOrNull(printCounter) ? 1 : Integer.parseInt(printCounter.trim()) + 1;
    }

    @Override
    boolean isCopyPrint() {
        return getPrintCount() > 1;
    }

    @Override
    protected void printPreFooter(DraftPrinter printer) {
        if (points != null) {
            addData(printer.setLeftAlignment());
            addData(printer.getLeftRightLine(context.getString(R.string.loyalty_points), String.valueOf(points)));
            // A full-width line already breaks on devices with greedy new lines.
            if (!areNewLinesGreedy()) {
                addNewLine();
            }
            addNewLine();
        }
    }
}
