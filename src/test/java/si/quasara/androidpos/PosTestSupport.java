package si.quasara.androidpos;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import si.quasara.androidpos.activity.LoadEntitiesActivity;
import si.quasara.androidpos.activity.LoginActivity;
import si.quasara.androidpos.activity.MainActivity;
import si.quasara.androidpos.data.db.AndroidPosDatabaseHelper;
import standin.backoffice.BackOfficeServer;

/**
 * Runs the app as its user does: PosApplication (made by Robolectric from the manifest), the
 * preferences pointed at a fresh back-office stand-in on 127.0.0.1, then the screens the app
 * starts, one after the other.
 */
public abstract class PosTestSupport {

    protected BackOfficeServer backOffice;
    protected PosApplication app;

    @Before
    public void startBackOffice() throws Exception {
        backOffice = BackOfficeServer.start(0);
        app = PosApplication.getInstance();
        // the process-wide database and its caches outlive an application under Robolectric
        AndroidPosDatabaseHelper.getInstance(app).close();
        app.getTransientStorageManager().flush();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("ADVANTIK_SERVICE_IP", "127.0.0.1")
                .putString("ADVANTIK_SERVICE_PORT", String.valueOf(backOffice.getPort()))
                .commit();
    }

    @After
    public void stopBackOffice() throws InterruptedException {
        // A request the test left under way (the app's tasks run one after the other) ends here
        // against this back office; else it is refused later and its message shows in the next test.
        CountDownLatch requestsDone = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(requestsDone::countDown);
        requestsDone.await(20, TimeUnit.SECONDS);
        backOffice.stop();
    }

    /**
     * Idles the main looper until the condition holds: background tasks run on their own
     * threads and post their results to it.
     */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the activity that the given one last asked for, with the intent it gave.
     */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertNotNull("nothing started", intent);
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName());
        }
        shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /**
     * Waits until the started activity finishes and hands its result back to the one that
     * started it for a result.
     */
    public static void returnResult(Activity from, Activity started) {
        waitUntil(started::isFinishing);
        ShadowActivity shadow = shadowOf(started);
        Intent startIntent = started.getIntent();
        shadowOf(from).receiveResult(startIntent, shadow.getResultCode(), shadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The home screen after its automatic load of the entities from the back office.
     */
    protected MainActivity startWithEntities() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        ShadowActivity.IntentForResult load = shadowOf(main).peekNextStartedActivityForResult();
        assertNotNull(load);
        home.pause();
        LoadEntitiesActivity loader = follow(main, LoadEntitiesActivity.class).get();
        home.stop();
        returnResult(main, loader);
        home.restart().resume();
        return main;
    }

    /**
     * Signs in from the home screen through the login screen.
     */
    protected MainActivity startSignedIn(String username, String password) {
        MainActivity main = startWithEntities();
        main.login(null);
        LoginActivity login = follow(main, LoginActivity.class).get();
        LoginScreen.signIn(login, username, password);
        returnResult(main, login);
        return main;
    }
}
