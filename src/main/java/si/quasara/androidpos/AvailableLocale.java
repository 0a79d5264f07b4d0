/*
 * Lists the locales offered as a preference, showing each locale's language name as the entry and
 * storing the constant name as its value.
 */
package si.quasara.androidpos;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import si.quasara.android.commons.preference.PreferenceEnum;

public enum AvailableLocale implements PreferenceEnum {
	
	SLOVENSCINA(new Locale("sl", "SI")),
	ENGLISH(Locale.UK),
	GERMAN(Locale.GERMANY),
	AUSTRIAN(new Locale("de", "AT"));
	
	private final Locale locale;

	private AvailableLocale(Locale locale) {
		this.locale = locale;
	}

	@Override
	public String getPreferenceEntry() {
		// German and Austrian both show the same language name here.
		return locale.getDisplayLanguage();
	}

	@Override
	public String getPreferenceEntryValue() {
		return toString();
	}
	
	public Locale getLocale() {
		return locale;
	}
	
	/**
	 * Builds a new list in declaration order.
	 */
	public static List<Locale> getLocales() {
		List<Locale> list = new ArrayList<Locale>();
		AvailableLocale[] values = AvailableLocale.values();
		for (AvailableLocale availableLocale : values) {
			list.add(availableLocale.getLocale());
		}
		return list;
	}
}
