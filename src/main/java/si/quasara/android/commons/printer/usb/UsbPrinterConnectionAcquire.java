package si.quasara.android.commons.printer.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.util.Log;

import si.quasara.android.commons.R;

/**
 * Finds the first attached USB printer, obtains permission for it and opens a connection, which
 * is handed to onConnectionAcquireSuccessful and closed afterwards. With permission already
 * granted this all happens within acquire(); otherwise after the user has answered the request.
 */
abstract class UsbPrinterConnectionAcquire {

    private static final String TAG = "UsbPrinterConnection";

    private final Context context;

    UsbPrinterConnectionAcquire(Context context) {
        this.context = context;
    }

    /**
     * @throws PrinterConnectionException if no printer is attached or it cannot be opened
     */
    void acquire() {
        final UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        final UsbDevice printer = findPrinter(usbManager);
        if (printer == null) {
            throw new PrinterConnectionException(context.getResources().getString(R.string.usb_printer_unavailable));
        }
        new RequestPermissionAction(usbManager, context) {
            @Override
            void onActionComplete(boolean hasPermission) {
                if (!hasPermission) {
                    // The user refused; there is nothing to print to.
                    Log.w(TAG, "No permission for USB printer " + printer.getDeviceName());
                    return;
                }
                UsbDeviceConnection connection = usbManager.openDevice(printer);
                if (connection == null) {
                    throw new PrinterConnectionException(context.getResources().getString(R.string.usb_printer_unavailable));
                }
                try {
                    onConnectionAcquireSuccessful(printer, connection);
                } finally {
                    connection.close();
                }
            }
        }.requestPermission(printer);
    }

    private UsbDevice findPrinter(UsbManager usbManager) {
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (UsbPrinterHelper.isDevicePrinter(device)) {
                return device;
            }
        }
        return null;
    }

    abstract void onConnectionAcquireSuccessful(UsbDevice device, UsbDeviceConnection connection);
}
