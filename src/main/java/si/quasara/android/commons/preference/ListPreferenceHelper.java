package si.quasara.android.commons.preference;

import android.preference.ListPreference;

/**
 * Fills a ListPreference from enum constants.
 */
public class ListPreferenceHelper {

    /**
     * Offers the given values, in array order: each shows its entry and stores its entry value.
     */
    public static void setEnum(ListPreference preference, PreferenceEnum[] values) {
        CharSequence[] entries = new CharSequence[values.length];
        CharSequence[] entryValues = new CharSequence[values.length];
        for (int i = 0; i < values.length; i++) {
            entries[i] = values[i].getPreferenceEntry();
            entryValues[i] = values[i].getPreferenceEntryValue();
        }
        preference.setEntries(entries);
        preference.setEntryValues(entryValues);
    }
}
