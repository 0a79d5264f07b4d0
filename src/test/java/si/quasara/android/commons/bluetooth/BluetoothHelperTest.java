/*
 * Checks BluetoothHelper under Robolectric in three areas: requesting the Bluetooth connect and
 * scan permissions from an activity, listing bonded devices in a ListPreference, and finding a
 * device by its name. Devices are created and paired through the DeviceTestSupport helpers before
 * BluetoothHelper reads the bonded set. The last test also shows that LibelaElsiG30Scale throws
 * BluetoothDeviceNotFoundException when its device name is not paired.
 */
package si.quasara.android.commons.bluetooth;

import static si.quasara.android.commons.DeviceTestSupport.bluetoothDevice;
import static si.quasara.android.commons.DeviceTestSupport.pair;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;


import si.quasara.android.commons.scale.libela.LibelaElsiG30Scale;

@RunWith(RobolectricTestRunner.class)
public class BluetoothHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** N5: without the Bluetooth permissions of Android 12 the screen asks for both. */
    @Test
    public void missingPermissionsAreRequested() {
        // setup() takes the activity through create, start and resume, so it is able to request
        // permissions.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The same activity is passed as both arguments.
        BluetoothHelper.checkBluetoothPermissions(activity, activity);

        // Robolectric keeps the last permission request an activity made, and it is null if none
        // was made, as the next test relies on.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Both permissions are expected in one request, CONNECT before SCAN.
        assertArrayEquals(new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN},
                request.requestedPermissions);
    }

    /** N5: with the permissions granted nothing is asked. */
    @Test
    public void grantedPermissionsAreNotRequestedAgain() {
        // The permissions are granted on the application before the activity is built, so the
        // check inside checkBluetoothPermissions finds them granted.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        BluetoothHelper.checkBluetoothPermissions(activity, activity);

        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    /** N5: paired devices are offered and found by their names; an unknown name finds none. */
    @Test
    public void pairedDevicesAreOfferedAndFoundByName() throws Exception {
        BluetoothDevice printer = bluetoothDevice("00:11:22:33:44:55", "TP100");
        // The scale is paired before the printer, and the expected entries list them in that
        // order, which here is also alphabetical.
        pair(bluetoothDevice("00:11:22:33:44:66", "ELSI G30"), printer);

        ListPreference preference = new ListPreference(app);
        BluetoothHelper.populateBTDevicesListPreference(preference, BluetoothHelper.getBondedDevices());

        assertArrayEquals(new CharSequence[]{"ELSI G30", "TP100"}, preference.getEntries());
        // Entry values are the device names too, so a stored preference value can go straight to
        // getDevice.
        assertArrayEquals(new CharSequence[]{"ELSI G30", "TP100"}, preference.getEntryValues());
        // assertSame shows that getDevice returns the very device object that was paired, not a
        // copy.
        assertSame(printer, BluetoothHelper.getDevice("TP100"));
        assertNull(BluetoothHelper.getDevice("TP200"));
        // The return inside the catch ends the test once the message has been checked, so reaching
        // the final throw means the constructor raised nothing.
        try {
            new LibelaElsiG30Scale("TP200");
        } catch (BluetoothDeviceNotFoundException e) {
            assertEquals("Bluetooth device not found: TP200", e.getMessage());
            return;
        }
        throw new AssertionError("no exception");
    }
}
