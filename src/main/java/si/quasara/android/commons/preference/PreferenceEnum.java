package si.quasara.android.commons.preference;

/**
 * Enum constant offered in a ListPreference: the text shown and the value stored.
 */
public interface PreferenceEnum {

    String getPreferenceEntry();

    String getPreferenceEntryValue();
}
