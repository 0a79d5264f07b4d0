package si.quasara.android.commons.scale;

import si.quasara.android.commons.bluetooth.BluetoothDeviceException;
import si.quasara.android.commons.bluetooth.BluetoothDeviceNotFoundException;
import si.quasara.android.commons.data.Money;

/**
 * A price-computing scale: it is sent the unit price and answers with the weighing.
 */
public interface WeightScale {

    /**
     * Asks for one weighing at the given unit price. Returns at once; the answer comes later to
     * the listener.
     */
    void readWeight(Money price, WeightScaleListener listener) throws BluetoothDeviceNotFoundException, BluetoothDeviceException;
}
