/*
 * Checks the home screen, the loading of master data and sign-in through Robolectric, using the
 * PosTestSupport helpers to start MainActivity with or without a signed-in user and to pass
 * results between activities. Assertions read the app's transient storage, settings, signed-in
 * user, toasts and widget states. The last test points the app at a local HTTP server to see how
 * an error answer from the back office is shown.
 */
package si.quasara.androidpos.activity;

import static si.quasara.android.commons.DeviceTestSupport.latestDialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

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
        // The master data used by these tests holds three users.
        assertEquals(3, storage.getUserEntityManager().findAll().size());
        assertFalse(storage.getCatalogProductStorage().findAll().isEmpty());
        assertEquals("EUR", app.getSettings().getCurrencyCode());
        assertTrue(main.findViewById(R.id.loginButton).isEnabled());
        // The POS button stays disabled on a home screen where nobody has signed in yet.
        assertFalse(main.findViewById(R.id.posButton).isEnabled());
    }

    /** C1, A6, A7: a right password opens the POS screen; logout shows login again. */
    @Test
    public void signInOpensPosScreenAndLogoutSignsOut() {
        MainActivity main = startSignedIn("ana", "1234");

        assertEquals("ana", app.getSignedInUser().getUsername());
        // The shadow records the intent of the activity started on sign-in, so the POS screen is
        // checked without running it.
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
        // login is the button's click handler, called here with no view.
        main.login(null);
        LoginActivity login = follow(main, LoginActivity.class).get();

        // The empty-password message appears at once, so the toast is read without waiting.
        LoginScreen.signIn(login, "ana", "");
        assertEquals(app.getString(R.string.usernameIsMandatory), ShadowToast.getTextOfLatestToast());

        LoginScreen.signIn(login, "ana", "9999");
        // A wrong password is refused only after an asynchronous check, so the toast is polled.
        waitUntil(() -> app.getString(R.string.invalidPassword).equals(ShadowToast.getTextOfLatestToast()));
        // The login screen stays open and no user is set.
        assertFalse(login.isFinishing());
        assertNull(app.getSignedInUser());
    }

    /** B1: a back office that answers in one line, with no line break, has its error shown. */
    @Test
    public void oneLineAnswerShowsItsError() throws Exception {
        // Port 0 lets the system pick a free port, read back later for the preference.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The answer is one line with no line break; its error attribute should reach the
            // dialog with underscores turned into spaces.
            byte[] answer = "<csv error=\"Service_is_being_upgraded\">".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            // commit() writes the port at once, before the activity built next reads the
            // preference.
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("ADVANTIK_SERVICE_PORT", String.valueOf(server.getAddress().getPort())).commit();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The load screen's result goes back to the home screen, which shows the error dialog.
            returnResult(main, follow(main, LoadEntitiesActivity.class).get());
            assertEquals("Service is being upgraded", latestDialogMessage());
        } finally {
            // The server is stopped in finally, with no delay, even when the assertion fails.
            server.stop(0);
        }
    }
}
