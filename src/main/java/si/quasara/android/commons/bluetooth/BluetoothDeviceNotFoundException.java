package si.quasara.android.commons.bluetooth;

/**
 * No paired (bonded) Bluetooth device has the given name.
 */
public class BluetoothDeviceNotFoundException extends Exception {

    public BluetoothDeviceNotFoundException(String deviceName) {
        super("Bluetooth device not found: " + deviceName);
    }
}
