/*
 * Stores and reads the terminal id under one key in the default shared preferences. The singleton
 * holds no state, so each getId reads the preferences again and sees the latest registerId.
 */
package si.quasara.android.commons.adyen;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class TerminalIdProvider {

    private static final String TERMINAL_ID_KEY = "TERMINAL_ID";
    private static TerminalIdProvider instance;

    public static TerminalIdProvider getInstance(){
        if(instance == null){
            instance = new TerminalIdProvider();
        }
        return instance;
    }

    private TerminalIdProvider(){}

    public String getId(Context applicationContext){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        // Returns an empty string when no id has been registered.
        return prefs.getString(TERMINAL_ID_KEY, "");
    }

    public void registerId(Context applicationContext, String terminalId){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        // commit writes synchronously, so a getId straight after this call sees the new value.
        prefs.edit().putString(TERMINAL_ID_KEY, terminalId).commit();
    }
}
