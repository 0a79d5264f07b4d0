/*
 * Settings screen for the receipt printer. The user picks a connection type, and the screen then
 * offers only the models valid for that type, showing the Bluetooth device list or IP field only
 * when that type needs them. The connection-type listener and the call at the end of onCreate both
 * go through handleConnectionTypeChange. That method rebuilds the model list, clears a stored
 * model when the type changes, and adds or removes the dependent preferences. The model listener
 * vetoes any model whose character encoding the runtime cannot produce.
 */
package si.quasara.android.commons.preference.printer;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import java.io.UnsupportedEncodingException;

import si.quasara.android.commons.R;
import si.quasara.android.commons.gui.OkDialog;
import si.quasara.android.commons.preference.CashboxUsageMode;
import si.quasara.android.commons.preference.ListPreferenceHelper;
import si.quasara.android.commons.preference.SummarisedPreferenceFragment;
import si.quasara.android.commons.printer.EscPosPrinter;
import si.quasara.android.commons.printer.bluetooth.BlueToothPrinterHelper;
import si.quasara.android.commons.printer.database.PrinterModel;

public class PrintPreferencesFragment extends SummarisedPreferenceFragment {

	/**
	 * Keys shared with the preferences XML and with code that reads printer settings; changing one
	 * means values stored under the old key are no longer found.
	 */
	public static final String PRINTER_CONNECTION_TYPE = "PRINTER_CONNECTION_TYPE";
	public static final String PRINTER_BLUETOOTH_NAME = "PRINTER_NAME";
	public static final String PRINTER_IP = "PRINTER_IP";
	public static final String PRINTER_MODEL = "PRINTER_MODEL";
	public static final String PRINTER_IN_USE = "PRINTER_IN_USE";
	
	private ListPreference modelPreference;
	private ListPreference connectionTypePreference;
	private ListPreference bluetoothNamePreference;
	private EditTextPreference ipPreference;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.printer_preferences);

        connectionTypePreference = (ListPreference) findPreference(PRINTER_CONNECTION_TYPE);
        ListPreferenceHelper.setEnum(connectionTypePreference, PrinterConnectionType.values());
        connectionTypePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// newValue must be a PrinterConnectionType name or valueOf throws; returning true
				// lets Android store the new value.
				PrinterConnectionType connectionType = PrinterConnectionType.valueOf(newValue.toString());
				handleConnectionTypeChange(connectionType);
				return true;
			}
		});
        
        bluetoothNamePreference = (ListPreference) findPreference(PRINTER_BLUETOOTH_NAME);
		// On devices without Bluetooth the name list is left unpopulated, even though BT can still
		// be chosen as the connection type.
		if (BlueToothPrinterHelper.hasBluetooth()) {
			BlueToothPrinterHelper.populatePrinterListPreference(bluetoothNamePreference);
		}
        
        ipPreference = (EditTextPreference) findPreference(PRINTER_IP);
        modelPreference = (ListPreference) findPreference(PRINTER_MODEL);
        modelPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				PrinterModel model = PrinterModel.valueOf(newValue.toString());
				String encoding = model.getEncoding();

				// The 'latin' name is handled by DraftPrint's own byte conversion rather than a
				// Java charset, so it is accepted without a check, as are an empty or null
				// encoding.
				if (encoding == null || encoding.length() == 0 || encoding.equals("latin")) {
					return true;
				}

				// Encoding a sample string probes the charset. If the runtime lacks it, a dialog
				// explains the problem and returning false keeps the previous model selected.
				try {
					"test".getBytes(encoding);
				} catch (UnsupportedEncodingException e) {
                    new OkDialog(getString(R.string.unsupported_encoding), getString(R.string.unsupported_encoding_printer_message))
                            .show(getActivity());
					return false;
				}
				
				return true;
			}
		});
        // Applies the saved connection type once at start so the visible preferences match it. The
        // stored value must be a valid type name, because valueOf throws on null or unknown text.
        // Here the stored type equals the argument, so no model is cleared.
        handleConnectionTypeChange(PrinterConnectionType.valueOf(connectionTypePreference.getValue()));
        
        // Only these two cash-drawer modes are offered on this screen.
        ListPreference cashboxUsage = (ListPreference) findPreference(EscPosPrinter.CASHBOX_USAGE_PREFERENCE_KEY);
        ListPreferenceHelper.setEnum(cashboxUsage, 
        		new CashboxUsageMode[] { CashboxUsageMode.NONE, CashboxUsageMode.BEFORE_RECEIPT_PRINTED });
    }

    /**
     * Order matters: the model list is rebuilt for the new type first, then a stale stored model
     * is cleared, then preferences are shown or hidden. Every type keeps the model preference;
     * only BT shows the Bluetooth name and only ETHERNET shows the IP address.
     */
    private void handleConnectionTypeChange(PrinterConnectionType connectionType) {
		PreferenceScreen screen = getPreferenceScreen();
		handleModelList(connectionType);
		resetModelPreference(connectionType);
		
		switch (connectionType) {
		case BT:
			addPreference(modelPreference, screen);
			removePreference(ipPreference, screen);
			addPreference(bluetoothNamePreference, screen);
			break;
		case ETHERNET:
			addPreference(modelPreference, screen);
			addPreference(ipPreference, screen);
			removePreference(bluetoothNamePreference, screen);
			break;
		case USB:
			addPreference(modelPreference, screen);
			removePreference(ipPreference, screen);
			removePreference(bluetoothNamePreference, screen);
			break;
		case SERIAL:
			addPreference(modelPreference, screen);
			removePreference(ipPreference, screen);
			removePreference(bluetoothNamePreference, screen);
			break;
		case ADYEN_API:
			addPreference(modelPreference, screen);
			removePreference(ipPreference, screen);
			removePreference(bluetoothNamePreference, screen);
			break;
		default:
			throw new RuntimeException("Unknown printer connection type " + connectionType);
		}
	}
    
    /**
     * Android calls onPreferenceChange before saving the new value, so during a change the stored
     * type is still the old one. If it differs from connectionType the saved model is blanked; for
     * example, switching from BT to USB clears the model chosen under BT. An empty or unknown
     * stored type skips the reset.
     */
    private void resetModelPreference(PrinterConnectionType connectionType) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String selected = sharedPrefs.getString(PRINTER_CONNECTION_TYPE, "");
		if (PrinterConnectionType.containsValueOf(selected) && PrinterConnectionType.valueOf(selected) != connectionType) {
			// commit() writes the blank model synchronously, before the screen's preferences are
			// rearranged.
			sharedPrefs.edit().putString(PrintPreferencesFragment.PRINTER_MODEL, "").commit();
		}
	}

	/**
	 * Limits the model choices to those PrinterModel reports for this connection type.
	 */
	private void handleModelList(PrinterConnectionType connectionType) {
		ListPreferenceHelper.setEnum(modelPreference, 
				PrinterModel.valuesForConnectionType(connectionType));
	}
	
    @Override
    public void onResume() {
    	super.onResume();
    }
    
}
