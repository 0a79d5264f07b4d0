package si.quasara.androidpos.activity.preferences;

import android.app.Activity;
import android.os.Bundle;

import si.quasara.android.commons.preference.printer.PrintPreferencesFragment;
import si.quasara.androidpos.R;
import si.quasara.androidpos.fragment.AdvantikServicePreferenceFragment;
import si.quasara.androidpos.fragment.UserPreferenceFragment;

/**
 * The settings screen: the back-office connection, the user interface and the printer
 * preferences, one below the other.
 */
public class AppPreferencesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_preferences);
        setTitle(R.string.settings);

        // Restored fragments come back by themselves.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.advantik_service_preferences, new AdvantikServicePreferenceFragment())
                    .add(R.id.user_preferences, new UserPreferenceFragment())
                    .add(R.id.printer_preferences, new PrintPreferencesFragment())
                    .commit();
        }
    }
}
