/*
 * Printer connection types offered in settings. The entry label and the stored value are both the
 * constant name, which PrintPreferencesFragment parses back with valueOf.
 */
package si.quasara.android.commons.preference.printer;

import si.quasara.android.commons.preference.PreferenceEnum;

public enum PrinterConnectionType implements PreferenceEnum {
	BT, USB, ETHERNET, SERIAL, ADYEN_API;

	@Override
	public String getPreferenceEntry() {
		return toString();
	}

	@Override
	public String getPreferenceEntryValue() {
		return toString();
	}
	
	/**
	 * Tests a stored string without throwing: an empty or unknown name returns false, but null
	 * still throws NullPointerException from valueOf.
	 */
	public static boolean containsValueOf(String s) {
		try {
			valueOf(s);
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
