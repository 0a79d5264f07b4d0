/*
 * Keeps the facade base URL and Basic-auth credentials in the default shared preferences. The URL
 * is stored as plain text, while username and password go through CryptUtils. A single
 * process-wide instance loads the values once, on the first getInstance, and caches them in
 * memory. update writes the preferences and replaces the cache in the same step, so readers such
 * as the client factory see new credentials only through getData after update.
 */
package si.quasara.android.commons.adyen;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.io.UnsupportedEncodingException;

import si.quasara.android.commons.utils.CryptUtils;

public class TerminalFacadeApiAccessDataManager {

    private static final String URL_KEY = "TERMINAL_API_URL";
    private static final String USER_KEY = "TERMINAL_API_USER";
    private static final String PASS_KEY = "TERMINAL_API_PASS";
    private static final String CHARSET = "UTF-8";

    /**
     * Created lazily by the first getInstance; the Context passed to later calls is ignored.
     */
    private static TerminalFacadeApiAccessDataManager instance;

    public static TerminalFacadeApiAccessDataManager getInstance(Context applicationContext){
        if(instance == null){
            instance = new TerminalFacadeApiAccessDataManager(applicationContext);
        }
        return instance;
    }

    private final CryptUtils cryptUtils;
    private TerminalFacadeApiAccessData data;

    private TerminalFacadeApiAccessDataManager(Context applicationContext){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        cryptUtils = new CryptUtils("PLACEHOLDER_KEY!");
        // Stored strings are turned into UTF-8 bytes before decrypt. Java guarantees UTF-8
        // support, so the catch exists only to satisfy the checked exception.
        try {
            data = new TerminalFacadeApiAccessData();
            data.setUrl(prefs.getString(URL_KEY, ""));
            data.setUsername(cryptUtils.decrypt(prefs.getString(USER_KEY, "").getBytes(CHARSET)));
            data.setPassword(cryptUtils.decrypt(prefs.getString(PASS_KEY, "").getBytes(CHARSET)));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public TerminalFacadeApiAccessData getData(){
        return data;
    }

    /**
     * A null data writes empty strings to all three keys and sets the cache to null, so a later
     * getData returns null. commit writes synchronously, before the cache is replaced.
     */
    public void update(TerminalFacadeApiAccessData data, Context applicationContext){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        prefs.edit()
                .putString(URL_KEY, data == null ? "" : data.getUrl())
                .putString(USER_KEY, data == null ? "" : cryptUtils.encrypt(data.getUsername()))
                .putString(PASS_KEY, data == null ? "" : cryptUtils.encrypt(data.getPassword()))
                .commit();
        this.data = data;
    }

}
