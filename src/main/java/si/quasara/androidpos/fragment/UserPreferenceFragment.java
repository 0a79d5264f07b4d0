/*
 * Builds the user preference screen from XML and fills three list preferences with the values of
 * their enums through ListPreferenceHelper. A locale change is applied to the activity's base
 * context at once, and listeners are notified through UiSettingsChangedWatchdog. The locale choice
 * is disabled when isMicroposBranding is true.
 */
package si.quasara.androidpos.fragment;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import java.util.Locale;

import si.quasara.android.commons.preference.GridButtonSize;
import si.quasara.android.commons.preference.ListPreferenceHelper;
import si.quasara.android.commons.utils.LocaleUtils;
import si.quasara.androidpos.AvailableLocale;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.UiSettingsChangedWatchdog;
import si.quasara.androidpos.activity.preferences.ProductNameTextSize;

public class UserPreferenceFragment extends PreferenceFragment {

    private ListPreference buttonSize;
    private ListPreference productNameTextSize;
    private ListPreference localeListPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.user_preferences);
        buttonSize = (ListPreference) findPreference("GRID_BUTTON_SIZE");
        ListPreferenceHelper.setEnum(buttonSize, GridButtonSize.values());
        productNameTextSize = (ListPreference) findPreference("PRODUCT_NAME_TEXT_SIZE");
        ListPreferenceHelper.setEnum(productNameTextSize, ProductNameTextSize.values());
        localeListPreference = (ListPreference) findPreference("APP_LOCALE");
        ListPreferenceHelper.setEnum(localeListPreference, AvailableLocale.values());
        localeListPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue is the name of an AvailableLocale constant, and valueOf throws for any
                // other string. Returning true lets the preference store the new value.
                Locale locale = AvailableLocale.valueOf((String) newValue).getLocale();
                LocaleUtils.changeLocale(getActivity().getBaseContext(), locale);
                UiSettingsChangedWatchdog.fireChanged();
                return true;
            }
        });
        localeListPreference.setEnabled(!PosApplication.isMicroposBranding());
    }

}
