/*
 * Sends a receipt to the printer of a payment terminal through a remote API instead of writing to
 * a local device. The constructor looks up the API client and terminal id and ignores any failure,
 * so print() checks both before it does any work. print() renders the draft against this printer,
 * joins all resulting byte chunks into one array and submits it in a single request. The result
 * goes back through the TaskHandler. QR codes are not drawn locally: the raw UTF-8 value is
 * wrapped between fixed start and end byte sequences.
 */
package si.quasara.android.commons.printer.adyenapi;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.List;

import si.quasara.android.commons.ApplicationNameProvider;
import si.quasara.android.commons.adyen.TerminalFacadeApi;
import si.quasara.android.commons.adyen.TerminalFacadeApiClientFactory;
import si.quasara.android.commons.adyen.TerminalIdProvider;
import si.quasara.android.commons.barcodes.QrCode;
import si.quasara.android.commons.printer.DraftPrint;
import si.quasara.android.commons.printer.EscPosPrinter;
import si.quasara.android.commons.printer.PrintBytes;
import si.quasara.android.commons.printer.PrintingException;
import si.quasara.android.commons.printer.database.PrinterModel;
import si.quasara.android.commons.task.TaskHandler;
import si.quasara.android.commons.utils.StringUtils;

public class AdyenApiPrinter extends EscPosPrinter {

    /**
     * Written before the QR value bytes by printQrCode; QR_CODE_VALUE_END is written after them.
     */
    private final static byte[] QR_CODE_VALUE_START = {29, 40, 0};
    private final static byte[] QR_CODE_VALUE_END = {29, 41, 0};
    /**
     * Stays null if the factory call in the constructor throws; print() then fails with a
     * PrintingException.
     */
    private TerminalFacadeApi api;
    /**
     * Stays null when lookup fails, and may be empty; print() rejects both cases.
     */
    private String terminalId;
    private String cashRegisterId;
    private final String appName;

    public AdyenApiPrinter(PrinterModel printerModel, Context context, String cashRegisterId) {
        super(printerModel);
        try {
            this.api = TerminalFacadeApiClientFactory.get(context);
            this.terminalId = TerminalIdProvider.getInstance().getId(context);
        } catch (Throwable t) {
            // Ignored: print() reports a missing API or terminal ID.
        }
        this.cashRegisterId = cashRegisterId;
        this.appName = ApplicationNameProvider.getName(context);
    }

    @Override
    public byte[] getPrintAreaCommand() {
        // An empty array means no print-area setup bytes are added for this printer.
        return new byte[0];
    }

    @Override
    public byte[] printQrCode(QrCode qrCode) {
        String value = qrCode.getValue();
        byte[] valueBytes;
        try {
            // Example: the value "AB" gives 2 bytes, so the framed result is 3 + 2 + 3 = 8 bytes.
            valueBytes = value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // never happen
            throw new RuntimeException(e);
        }
        // The buffer is sized exactly, so the three puts fill it and array() returns the whole
        // backing array with no unused tail.
        ByteBuffer byteBuffer = ByteBuffer.wrap(
                new byte[QR_CODE_VALUE_START.length + valueBytes.length + QR_CODE_VALUE_END.length]);
        byteBuffer.put(QR_CODE_VALUE_START);
        byteBuffer.put(valueBytes);
        byteBuffer.put(QR_CODE_VALUE_END);
        return byteBuffer.array();
    }

    @Override
    public void print(DraftPrint draftPrint, TaskHandler errorHandler) throws PrintingException {
        if (api == null) {
            throw new PrintingException("Adyen API is not initialized.");
        }
        if (StringUtils.isNullOrEmpty(terminalId)) {
            throw new PrintingException("Terminal ID is not set.");
        }
        List<PrintBytes> printBytes = draftPrint.getData(this).getPrintBytes();
        // First pass sums the chunk lengths so that one exact-size buffer can hold every chunk in
        // order. Example: chunks of 10 and 5 bytes give a 15-byte buffer.
        int length = 0;
        for (PrintBytes bytes : printBytes) {
            length += bytes.getData().length;
        }
        ByteBuffer byteBuffer = ByteBuffer.wrap(new byte[length]);
        for (PrintBytes bytes : printBytes) {
            byteBuffer.put(bytes.getData());
        }
        try {
            // A non-success response and any throwable both end in sendErrorMessage, so print()
            // throws only for the two precondition checks above.
            if (api.printOnTerminalPrinter(terminalId, cashRegisterId, appName, byteBuffer.array()).execute().isSuccessful()) {
                errorHandler.sendOkMessage();
            } else {
                errorHandler.sendErrorMessage();
            }
        } catch (Throwable t) {
            errorHandler.sendErrorMessage();
        }
    }

}
