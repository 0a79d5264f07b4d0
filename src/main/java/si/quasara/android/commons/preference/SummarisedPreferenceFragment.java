package si.quasara.android.commons.preference;

import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;

/**
 * Preference screen whose list and text preferences show their current value as their summary,
 * kept up to date while the screen is shown. Subclasses add their preferences in onCreate.
 */
public abstract class SummarisedPreferenceFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onResume() {
        super.onResume();
        // The subclass has added its preferences by now, so every one gets its summary.
        updateSummaries(getPreferenceScreen());
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Null for a preference that is currently removed from the screen.
        Preference preference = findPreference(key);
        if (preference != null) {
            updateSummary(preference);
        }
    }

    /**
     * Puts the preference on the screen unless it is already there.
     */
    protected void addPreference(Preference preference, PreferenceScreen screen) {
        if (screen.findPreference(preference.getKey()) == null) {
            screen.addPreference(preference);
        }
        updateSummary(preference);
    }

    /**
     * Takes the preference off the screen; its stored value stays.
     */
    protected void removePreference(Preference preference, PreferenceScreen screen) {
        screen.removePreference(preference);
    }

    private void updateSummaries(PreferenceGroup group) {
        if (group == null) {
            return;
        }
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            if (preference instanceof PreferenceGroup) {
                updateSummaries((PreferenceGroup) preference);
            } else {
                updateSummary(preference);
            }
        }
    }

    private void updateSummary(Preference preference) {
        if (preference instanceof ListPreference) {
            preference.setSummary(((ListPreference) preference).getEntry());
        } else if (preference instanceof EditTextPreference) {
            preference.setSummary(((EditTextPreference) preference).getText());
        }
    }
}
