package si.quasara.android.commons.scale;

import si.quasara.android.commons.bluetooth.BluetoothDeviceException;
import si.quasara.android.commons.bluetooth.BluetoothDeviceNotFoundException;
import si.quasara.android.commons.bluetooth.MgBlueToothDevice;
import si.quasara.android.commons.data.Money;

/**
 * A scale on a paired Bluetooth serial device. The connection is opened by the first reading and
 * kept open; after a connection failure the next reading opens it again. Each answer line goes to
 * the listener of the latest readWeight.
 */
public abstract class BluetoothWeightScale extends MgBlueToothDevice implements WeightScale {

    private volatile WeightScaleListener listener;

    public BluetoothWeightScale(String deviceName) throws BluetoothDeviceNotFoundException {
        super(deviceName);
    }

    /**
     * The bytes that ask the scale for a weighing at the given unit price.
     */
    protected abstract byte[] buildGetWeightCommand(Money price);

    /**
     * Turns one answer line (null after a connection failure) into the reading.
     */
    protected abstract WeightScaleData handleData(String data);

    @Override
    public synchronized void readWeight(Money price, WeightScaleListener listener) throws BluetoothDeviceNotFoundException, BluetoothDeviceException {
        this.listener = listener;
        if (!isOpened()) {
            openBtDevice();
        }
        sendData(buildGetWeightCommand(price));
    }

    @Override
    protected void onDataReceived(String data) {
        WeightScaleListener current = listener;
        if (current != null) {
            current.onWeightReceived(handleData(data));
        }
    }
}
