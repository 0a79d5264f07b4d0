/*
 * Preference screen loaded from an XML resource, with two entries whose summaries show the device
 * UUID from the application and the address returned by LanIpProvider.
 */
package si.quasara.androidpos.fragment;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import si.quasara.android.commons.utils.LanIpProvider;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;

public class AdvantikServicePreferenceFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must run before findPreference, which only finds keys in the hierarchy already inflated
        // here.
        addPreferencesFromResource(R.xml.advantik_service_preferences);

        Preference deviceUuidPreference = findPreference("DEVICE_UUID");
        deviceUuidPreference.setSummary(PosApplication.getInstance().getDeviceUuid());

        Preference lanIpPreference = findPreference("LAN_IP");
        lanIpPreference.setSummary(LanIpProvider.get());
    }
}
