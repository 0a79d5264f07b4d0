package si.quasara.androidpos.printer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.quasara.androidpos.PosTestSupport.waitUntil;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;

import si.quasara.androidpos.R;

@RunWith(RobolectricTestRunner.class)
public class PrinterStatusTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;

    @Before
    public void pairPrinter() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** M13: a paired printer that takes a connection is reported online. */
    @Test
    public void pairedPrinterIsOnline() {
        PrinterStatus.showStatusDialog(activity, "00:11:22:33:44:55");
        assertTrue(PrinterStatus.isChecking());

        waitUntil(() -> app.getString(R.string.printerIsOnline).equals(latestDialogMessage()));
        assertFalse(PrinterStatus.isChecking());
    }

    /** M13: an address that no paired device has is reported offline. */
    @Test
    public void unknownPrinterIsOffline() {
        PrinterStatus.showStatusDialog(activity, "AA:BB:CC:DD:EE:FF");

        waitUntil(() -> app.getString(R.string.printerIsOffline).equals(latestDialogMessage()));
    }
}
