/*
 * Static helpers around the default Bluetooth adapter: detecting it, listing bonded devices,
 * filling a ListPreference with their names, finding a device by name and requesting the Android
 * 12 runtime permissions. The device name is the shared key, since the preference stores a name
 * and getDevice matches on it.
 */
package si.quasara.android.commons.bluetooth;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.ListPreference;

import androidx.core.app.ActivityCompat;

import java.util.Set;

public class BluetoothHelper {
		
	private final static int REQUEST_BLUETOOTH_PERMISSION_CODE = 1;

	private static final String[] REQUIRED_PERMISSIONS = {
			Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN};
	
	
	public static boolean hasBluetooth() {
		return (BluetoothAdapter.getDefaultAdapter() != null);
	}
	
	/**
	 * Assumes an adapter exists. Without one, getDefaultAdapter returns null and this call throws,
	 * which is why hasBluetooth lets callers check first.
	 */
	public static Set<BluetoothDevice> getBondedDevices() {
		return BluetoothAdapter.getDefaultAdapter().getBondedDevices();
	}
	
	public static void populateBTDevicesListPreference(ListPreference listPreference, Set<BluetoothDevice> pairedDevices) {
		CharSequence[] pairedBTDevices = new CharSequence[pairedDevices.size()];
		CharSequence[] pairedBTDevicesNames = new CharSequence[pairedDevices.size()];
		int idx = 0;
		for (BluetoothDevice bd : pairedDevices) {
			pairedBTDevices[idx] = bd.getName();
			pairedBTDevicesNames[idx] = bd.getName();
			idx++;
		}
		// Entries and entry values are both the device name, in the set's iteration order.
		listPreference.setEntries(pairedBTDevices);
		listPreference.setEntryValues(pairedBTDevicesNames);
	}
	
	public static BluetoothDevice getDevice(String deviceName) {
		Set<BluetoothDevice> devices = getBondedDevices();
		for (BluetoothDevice device : devices) {
			// Devices with no name are skipped. Among duplicate names the first in iteration order
			// wins, and null means there is no bonded match.
			if (device.getName() != null && device.getName().equals(deviceName)) {
				return device;
			}
		}
		return null;
	}

	public static void checkBluetoothPermissions(Context context, Activity activity) {
		// These permissions exist only from API 31, so older versions return at once.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return;

		for(String perm : REQUIRED_PERMISSIONS){
			// At the first missing permission the whole set is requested once and the loop stops.
			// The result goes to the activity's onRequestPermissionsResult with code 1.
			if(ActivityCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED){
				ActivityCompat.requestPermissions(activity, REQUIRED_PERMISSIONS,
						REQUEST_BLUETOOTH_PERMISSION_CODE);
				return;
			}
		}

	}
	
	
}
