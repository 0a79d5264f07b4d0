/*
 * Builds the configured Printer from the app's default shared preferences. It returns null when
 * printing is switched off; otherwise it reads the model and connection type keys and creates the
 * printer class for that connection. Bluetooth is the only connection that works without a
 * recognised model, and it falls back to the generic Bluetooth model. Every other connection needs
 * the stored model to name a PrinterModel constant and otherwise yields null.
 */
package si.quasara.android.commons.printer;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import si.quasara.android.commons.preference.printer.PrinterConnectionType;
import si.quasara.android.commons.printer.adyenapi.AdyenApiPrinter;
import si.quasara.android.commons.printer.bluetooth.BlueToothPrinter;
import si.quasara.android.commons.printer.database.PrinterModel;
import si.quasara.android.commons.printer.ethernet.EthernetPrinter;
import si.quasara.android.commons.printer.serial.SerialPrinter;
import si.quasara.android.commons.printer.usb.UsbPrinter;

public class PrinterFactory {

    public static Printer getPrinter(Context context) {
        // Uses an empty cash register id, which only the Adyen API printer receives.
        return getPrinter(context, "");
    }

    public static Printer getPrinter(Context context, String cashRegisterId) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (!sp.getBoolean("PRINTER_IN_USE", false)) {
            return null;
        }

        String modelKey = sp.getString("PRINTER_MODEL", "");
        String connectionTypeKey = sp.getString("PRINTER_CONNECTION_TYPE", "");
        // The stored type must name a PrinterConnectionType constant, because valueOf throws
        // IllegalArgumentException for any other string.
        PrinterConnectionType type = PrinterConnectionType.valueOf(connectionTypeKey);

        // Past this check, every non-Bluetooth branch has a model key that names a PrinterModel
        // constant, so their valueOf calls cannot fail on it.
        if (type == PrinterConnectionType.BT || PrinterModel.containsValueOf(modelKey)) {
            switch (type) {
                case BT:
                    PrinterModel model = PrinterModel.containsValueOf(modelKey)
                            ? PrinterModel.valueOf(modelKey)
                            : PrinterModel.GENERIC_BLUETOOTH_PRINTER;
                    // The Bluetooth device address is read from the PRINTER_NAME key; no separate
                    // address key is used.
                    String address = sp.getString("PRINTER_NAME", "");
                    return createDraftBtPrinter(model, address, context);
                case ADYEN_API:
                    return createAdyenApiPrinter(PrinterModel.valueOf(modelKey), context, cashRegisterId);
                case USB:
                    return createDraftUsbPrinter(PrinterModel.valueOf(modelKey), context);
                case ETHERNET:
                    // The Ethernet printer is addressed by the PRINTER_IP preference and takes no
                    // Context.
                    return createDraftEthernetPrinter(PrinterModel.valueOf(modelKey), sp.getString("PRINTER_IP", ""));
                case SERIAL:
                    return createDraftSerialPrinter(PrinterModel.valueOf(modelKey), context);
                default:
                    throw new RuntimeException("Unknown connection type " + connectionTypeKey);
            }
        }
        return null;
    }

    private static AdyenApiPrinter createAdyenApiPrinter(PrinterModel model, Context context, String cashRegisterId) {
        return new AdyenApiPrinter(model, context, cashRegisterId);
    }

    private static DraftPrinter createDraftUsbPrinter(PrinterModel model, Context context) {
        return new UsbPrinter(model, context);
    }

    private static DraftPrinter createDraftBtPrinter(PrinterModel model, String address, Context context) {
        return new BlueToothPrinter(model, address, context);
    }

    private static DraftPrinter createDraftEthernetPrinter(PrinterModel model, String ip) {
        return new EthernetPrinter(model, ip);
    }

    private static DraftPrinter createDraftSerialPrinter(PrinterModel model, Context context) {
        return new SerialPrinter(model, context);
    }
}
