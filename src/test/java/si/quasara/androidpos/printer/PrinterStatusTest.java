/*
 * Robolectric tests for the printer status dialog. Each test pairs a Bluetooth device at
 * 00:11:22:33:44:55 and builds a plain Activity to host the dialog. It then calls
 * PrinterStatus.showStatusDialog with either that address or an unknown one. The result arrives
 * asynchronously, so the tests poll the latest dialog message with waitUntil. isChecking must be
 * true right after the call and false once the message is shown.
 */
package si.quasara.androidpos.printer;

import static si.quasara.android.commons.DeviceTestSupport.bluetoothDevice;
import static si.quasara.android.commons.DeviceTestSupport.latestDialogMessage;
import static si.quasara.android.commons.DeviceTestSupport.pair;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static si.quasara.androidpos.PosTestSupport.waitUntil;

import android.app.Activity;
import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import si.quasara.androidpos.R;

@RunWith(RobolectricTestRunner.class)
public class PrinterStatusTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;

    @Before
    public void pairPrinter() {
        // Pairing runs before the Activity is built, so the paired device already exists when any
        // check starts.
        pair(bluetoothDevice("00:11:22:33:44:55", "TP100"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** M13: a paired printer that takes a connection is reported online. */
    @Test
    public void pairedPrinterIsOnline() {
        PrinterStatus.showStatusDialog(activity, "00:11:22:33:44:55");
        assertTrue(PrinterStatus.isChecking());

        // The check has not finished when showStatusDialog returns, so the test polls for the
        // online string instead of asserting it at once.
        waitUntil(() -> app.getString(R.string.printerIsOnline).equals(latestDialogMessage()));
        assertFalse(PrinterStatus.isChecking());
    }

    /** M13: an address that no paired device has is reported offline. */
    @Test
    public void unknownPrinterIsOffline() {
        // No paired device has this address, unlike the one paired in pairPrinter.
        PrinterStatus.showStatusDialog(activity, "AA:BB:CC:DD:EE:FF");

        waitUntil(() -> app.getString(R.string.printerIsOffline).equals(latestDialogMessage()));
    }
}
