/*
 * Recognizes USB printers by looking them up in UsbPrinterDatabase. A device counts if its whole
 * vendor is listed or if its vendor and product pair is listed. autodetect looks through the
 * attached devices in the order the device map gives them and returns the model for the first one
 * that matches.
 */
package si.quasara.android.commons.printer.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import si.quasara.android.commons.printer.database.PrinterModel;
import si.quasara.android.commons.printer.database.UsbPrinterDatabase;

@SuppressWarnings("WeakerAccess")
public class UsbPrinterHelper {

    @SuppressWarnings("RedundantIfStatement")
    static boolean isDevicePrinter(UsbDevice usbDevice) {
        // The vendor-wide check comes first, and the exact model is checked only when the vendor
        // is not listed as a whole.
        if(UsbPrinterDatabase.anyDeviceFromVendor(usbDevice.getVendorId())) {
            return true;
        } else if(UsbPrinterDatabase.containsModel(usbDevice.getVendorId(), usbDevice.getProductId())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param context context from which system services are pulled
     * @return returns the printer model if found, otherwise null
     */
    public static PrinterModel autodetect(Context context) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        for (UsbDevice device : usbManager.getDeviceList().values()) {

            if(UsbPrinterDatabase.anyDeviceFromVendor(device.getVendorId()) ||
                    UsbPrinterDatabase.containsModel(device.getVendorId(), device.getProductId())) {
                // The model is looked up by vendor and product even when only the vendor matched,
                // so what it returns in that case depends on UsbPrinterDatabase.getModel.
                return UsbPrinterDatabase.getModel(device.getVendorId(), device.getProductId());
            }
        }
        // Reached when no device is attached or none matches.
        return null;
    }
}
