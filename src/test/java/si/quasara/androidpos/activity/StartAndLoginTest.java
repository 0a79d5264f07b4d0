package si.quasara.androidpos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import si.quasara.androidpos.LoginScreen;
import si.quasara.androidpos.PosTestSupport;
import si.quasara.androidpos.R;
import si.quasara.androidpos.data.db.TransientStorageManager;

@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest extends PosTestSupport {

    /** A1, A2, B1: the home screen loads the master data and then enables login. */
    @Test
    public void homeScreenLoadsEntitiesAndEnablesLogin() {
        MainActivity main = startWithEntities();

        TransientStorageManager storage = app.getTransientStorageManager();
        assertTrue(storage.isEntitiesLoaded());
        assertEquals(3, storage.getUserEntityManager().findAll().size());
        assertFalse(storage.getCatalogProductStorage().findAll().isEmpty());
        assertEquals("EUR", app.getSettings().getCurrencyCode());
        assertTrue(main.findViewById(R.id.loginButton).isEnabled());
        assertFalse(main.findViewById(R.id.posButton).isEnabled());
    }

    /** C1, A6, A7: a right password opens the POS screen; logout shows login again. */
    @Test
    public void signInOpensPosScreenAndLogoutSignsOut() {
        MainActivity main = startSignedIn("ana", "1234");

        assertEquals("ana", app.getSignedInUser().getUsername());
        assertEquals(PosActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Button logout = main.findViewById(R.id.logoutButton);
        assertTrue(logout.getText().toString().contains("ana"));

        logout.performClick();
        assertNull(app.getSignedInUser());
        assertEquals(View.VISIBLE, main.findViewById(R.id.loginButton).getVisibility());
    }

    /** C1: a wrong password and an empty one keep the user signed out with their messages. */
    @Test
    public void wrongOrEmptyPasswordIsRefused() {
        MainActivity main = startWithEntities();
        main.login(null);
        LoginActivity login = follow(main, LoginActivity.class).get();

        LoginScreen.signIn(login, "ana", "");
        assertEquals(app.getString(R.string.usernameIsMandatory), ShadowToast.getTextOfLatestToast());

        LoginScreen.signIn(login, "ana", "9999");
        waitUntil(() -> app.getString(R.string.invalidPassword).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(app.getSignedInUser());
    }
}
