/*
 * Turns the scale settings stored in the default shared preferences into a WeightScale object. It
 * returns null when no scale is in use or when the stored model is not known. The in-use flag,
 * device name and model string are read again on every call, so a change in settings takes effect
 * on the next call. Scale objects are cached per device name in a static map, so repeated calls
 * for the same device get the same object.
 */
package si.quasara.android.commons.scale;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

import si.quasara.android.commons.bluetooth.BluetoothDeviceNotFoundException;
import si.quasara.android.commons.preference.scale.WeightScaleModel;
import si.quasara.android.commons.scale.libela.LibelaElsiG30Scale;

public class WeightScaleFactory {

    /**
     * Keyed by device name. It lives as long as the class is loaded, and nothing here removes
     * entries.
     */
    private static Map<String, WeightScale> instances = new HashMap<>();

    public static boolean isWeightScaleInUse(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.getBoolean("WEIGHT_SCALE_IN_USE", false);
    }

    public static WeightScale getWeightScale(Context context) throws BluetoothDeviceNotFoundException {
        SharedPreferences preferences = getPreferences(context);

        if (!preferences.getBoolean("WEIGHT_SCALE_IN_USE", false)) {
            return null;
        }

        String deviceName = preferences.getString("WEIGHT_SCALE_NAME", "");
        String modelString = preferences.getString("WEIGHT_SCALE_MODEL", "");

        // Checked first so that valueOf below cannot throw for an unknown string; an unknown model
        // yields null, just like a disabled scale.
        if (!WeightScaleModel.containsValueOf(modelString)) {
            return null;
        }

        WeightScaleModel model = WeightScaleModel.valueOf(modelString);

        switch (model) {
            case LIBELA_ELSI_G30:
                return getLibelaElsiScale(deviceName);
            default:
                // Reached only for an enum value that has no case in this switch.
                throw new RuntimeException("Unknown weight scale model " + model);
        }
    }

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * If the constructor throws BluetoothDeviceNotFoundException, nothing is cached, so the next
     * call tries again.
     */
    private static WeightScale getLibelaElsiScale(String deviceName) throws BluetoothDeviceNotFoundException {
        if (instances.containsKey(deviceName)) {
            return instances.get(deviceName);
        } else {
            LibelaElsiG30Scale libelaElsiG30Scale = new LibelaElsiG30Scale(deviceName);
            instances.put(deviceName, libelaElsiG30Scale);
            return libelaElsiG30Scale;
        }
    }

}
