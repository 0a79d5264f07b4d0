/*
 * Picks the UI locale: with the branding flag set it uses the fixed default, otherwise it reads
 * the APP_LOCALE preference and falls back to the default when the stored name matches no
 * AvailableLocale constant.
 */
package si.quasara.androidpos;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Locale;

public class LocaleProvider {

    private static final AvailableLocale DEFAULT_LOCALE =
            PosApplication.isMicroposBranding()
                    ? AvailableLocale.AUSTRIAN
                    : AvailableLocale.SLOVENSCINA;

    public static Locale getLocale(Context context) {
        String localeString = PosApplication.isMicroposBranding()
                ? DEFAULT_LOCALE.name()
                : PreferenceManager.getDefaultSharedPreferences(context).getString("APP_LOCALE", DEFAULT_LOCALE.name());

        try {
            return AvailableLocale.valueOf(localeString).getLocale();
        } catch (IllegalArgumentException e) {
            return DEFAULT_LOCALE.getLocale();
        }
    }

}
