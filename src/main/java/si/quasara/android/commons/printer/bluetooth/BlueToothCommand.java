package si.quasara.android.commons.printer.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

/**
 * Opens the serial-port (SPP) connection to a Bluetooth printer.
 */
public class BlueToothCommand {

    /**
     * Well-known UUID of the Bluetooth serial port profile.
     */
    private static final UUID SERIAL_PORT_PROFILE_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Blocks until the socket is connected. The caller closes the returned socket.
     *
     * @throws IOException if the connection fails; the socket is closed then
     */
    public static BluetoothSocket connect(BluetoothDevice device) throws IOException {
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_PROFILE_UUID);
        // A running discovery slows the connection down.
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        try {
            socket.connect();
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        return socket;
    }
}
