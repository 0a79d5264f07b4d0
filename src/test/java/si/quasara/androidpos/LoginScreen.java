package si.quasara.androidpos;

import android.widget.EditText;
import android.widget.Spinner;

import si.quasara.androidpos.activity.LoginActivity;
import si.quasara.androidpos.data.User;

/**
 * What a user does on the login screen: picks the user, types the password, taps login.
 */
public final class LoginScreen {

    private LoginScreen() {
    }

    public static void signIn(LoginActivity login, String username, String password) {
        Spinner users = login.findViewById(R.id.userSpinner);
        for (int i = 0; i < users.getCount(); i++) {
            if (((User) users.getItemAtPosition(i)).getUsername().equals(username)) {
                users.setSelection(i);
            }
        }
        ((EditText) login.findViewById(R.id.password)).setText(password);
        Views.clickText(login, R.string.login);
    }
}
