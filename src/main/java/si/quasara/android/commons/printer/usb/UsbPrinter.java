/*
 * Prints an ESC/POS job on a USB printer. print does its work inside the callback of
 * UsbPrinterConnectionAcquire. It claims the device's first interface and picks a bulk OUT
 * endpoint, then sends init, the job data, an optional cut and print-and-feed as separate bulk
 * transfers. The result goes to the TaskHandler as an OK or error message. Unlike the serial
 * printer, there are no pauses between writes, and print is synchronized so two jobs on one
 * instance cannot interleave.
 */
package si.quasara.android.commons.printer.usb;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import si.quasara.android.commons.R;
import si.quasara.android.commons.printer.DraftPrint;
import si.quasara.android.commons.printer.EscPosPrinter;
import si.quasara.android.commons.printer.PrintBytes;
import si.quasara.android.commons.printer.PrintingException;
import si.quasara.android.commons.printer.database.PrinterModel;
import si.quasara.android.commons.task.TaskHandler;

@SuppressWarnings("WeakerAccess")
public class UsbPrinter extends EscPosPrinter {

    /**
     * Timeout in milliseconds for each bulk transfer.
     */
    private static final int IO_TIMEOUT = 10_000;
    private Context context;

    public UsbPrinter(PrinterModel printerModel, Context context) {
        super(printerModel);
        this.context = context;
    }

    @Override
    public byte[] getPrintAreaCommand() {
        return new byte[0];
    }

    @Override
    public synchronized void print(final DraftPrint print, final TaskHandler errorHandler) throws PrintingException {
        try {
            // A PrinterConnectionException thrown out of acquire() is rethrown as a
            // PrintingException.
            new UsbPrinterConnectionAcquire(context){

                @Override
                void onConnectionAcquireSuccessful(UsbDevice device, UsbDeviceConnection connection) {

                    UsbInterface usbInterface = device.getInterface(0);
                    // Only interface 0 is used, and force=true lets the claim detach a kernel
                    // driver bound to it.
                    connection.claimInterface(usbInterface, true);

                    // Find the right endpoint
                    UsbEndpoint outEndpoint = null;
                    // The loop does not break, so when several endpoints qualify the last one is
                    // used.
                    for(int i = 0; i < usbInterface.getEndpointCount(); i++) {
                        if (usbInterface.getEndpoint(i).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
                                && usbInterface.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_OUT){
                            outEndpoint = usbInterface.getEndpoint(i);
                        }
                    }

                    if(outEndpoint == null) {
                        // A device with no bulk OUT endpoint is reported with a localized message.
                        throw new PrinterConnectionException(UsbPrinter.this.context.getResources().getString(R.string.usb_printer_unavailable));
                    }

                    // activate USB printer
                    byte[] bytes = getInitCommand();
                    // a failed transfer gives a negative result; nothing is sent after it
                    boolean sent = connection.bulkTransfer(outEndpoint, bytes, bytes.length, IO_TIMEOUT) >= 0;

                    // send data to the printer

                    for(PrintBytes printBytes : print.getData(UsbPrinter.this).getPrintBytes()) {
                        // Each part is sent as one transfer of its full data, not command by
                        // command as on the serial printer.
                        bytes = printBytes.getData();
                        sent = sent && connection.bulkTransfer(outEndpoint, bytes, bytes.length, IO_TIMEOUT) >= 0;
                    }

                    if(hasCutter()) {
                        bytes = getCutCommand();
                        sent = sent && connection.bulkTransfer(outEndpoint, bytes, bytes.length, IO_TIMEOUT) >= 0;
                    }

                    // print buffered data and feed a line
                    bytes = getPrintAndLineFeedCommand();
                    sent = sent && connection.bulkTransfer(outEndpoint, bytes, bytes.length, IO_TIMEOUT) >= 0;

                    // Transfer failures are reported through the handler, not thrown.
                    if(sent) {
                        errorHandler.sendOkMessage();
                    } else {
                        errorHandler.sendErrorMessage();
                    }
                }
            }.acquire();
        } catch(PrinterConnectionException e) {
            throw new PrintingException(e);
        }
    }


}
