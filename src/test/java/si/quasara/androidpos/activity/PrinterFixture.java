package si.quasara.androidpos.activity;

import android.preference.PreferenceManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import si.quasara.android.commons.printer.NetworkPrinterStandIn;
import si.quasara.androidpos.PosApplication;

/**
 * A network receipt printer (the stand-in on 127.0.0.1:9100, where EthernetPrinter sends), set
 * up in the printer preferences as the user sets it up.
 */
final class PrinterFixture implements AutoCloseable {

    private final NetworkPrinterStandIn printer;

    PrinterFixture() throws IOException, InterruptedException {
        printer = new NetworkPrinterStandIn();
        PreferenceManager.getDefaultSharedPreferences(PosApplication.getInstance()).edit()
                .putBoolean("PRINTER_IN_USE", true)
                .putString("PRINTER_CONNECTION_TYPE", "ETHERNET")
                .putString("PRINTER_MODEL", "GENERIC_DRAFT_PRINTER")
                .putString("PRINTER_IP", "127.0.0.1")
                .commit();
    }

    /** Everything printed so far, as text (the ESC/POS commands left in). */
    String printed() {
        StringBuilder printed = new StringBuilder();
        for (byte[] print : printer.prints()) {
            printed.append(new String(print, StandardCharsets.ISO_8859_1));
        }
        return printed.toString();
    }

    @Override
    public void close() throws IOException {
        printer.close();
    }
}
