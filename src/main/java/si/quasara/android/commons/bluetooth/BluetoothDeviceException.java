package si.quasara.android.commons.bluetooth;

/**
 * A paired Bluetooth device could not be connected to or written to.
 */
public class BluetoothDeviceException extends Exception {

    public BluetoothDeviceException(String message, Throwable cause) {
        super(message, cause);
    }

    public BluetoothDeviceException(Throwable cause) {
        super(cause);
    }
}
