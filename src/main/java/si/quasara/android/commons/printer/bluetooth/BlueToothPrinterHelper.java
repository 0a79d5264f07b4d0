package si.quasara.android.commons.printer.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.preference.ListPreference;

import java.util.Collections;
import java.util.Set;

/**
 * Finds Bluetooth printers among the bonded (paired) devices. A printer is chosen and stored by
 * its address.
 */
public class BlueToothPrinterHelper {

    public static boolean hasBluetooth() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    /**
     * Offers the bonded devices: the entries show their names, the stored values are their
     * addresses.
     */
    public static void populatePrinterListPreference(ListPreference listPreference) {
        Set<BluetoothDevice> devices = getBondedDevices();
        CharSequence[] names = new CharSequence[devices.size()];
        CharSequence[] addresses = new CharSequence[devices.size()];
        int i = 0;
        for (BluetoothDevice device : devices) {
            // A device whose name is not known yet is shown by its address.
            names[i] = device.getName() != null ? device.getName() : device.getAddress();
            addresses[i] = device.getAddress();
            i++;
        }
        listPreference.setEntries(names);
        listPreference.setEntryValues(addresses);
    }

    /**
     * @param address the stored printer address
     * @return the bonded device with that address, or null when there is none or no Bluetooth
     */
    public static BluetoothDevice getPrinterDevice(String address) {
        if (address == null || !hasBluetooth()) {
            return null;
        }
        for (BluetoothDevice device : getBondedDevices()) {
            if (address.equals(device.getAddress())) {
                return device;
            }
        }
        return null;
    }

    private static Set<BluetoothDevice> getBondedDevices() {
        Set<BluetoothDevice> devices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        // Null on error.
        return devices != null ? devices : Collections.<BluetoothDevice>emptySet();
    }
}
