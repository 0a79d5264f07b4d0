/*
 * Exercises the settings screen through its preference lists as a user would: tapping a row,
 * typing into the edit dialog or picking an entry from a list dialog, then checking what the app
 * reads back, such as the printer PrinterFactory builds, grid and text sizes, locale and service
 * address. The private helpers find a preference by its visible title in a fragment's list, click
 * its row and idle the main looper after each click, so dialogs and listeners have run before the
 * next step. Each test reaches the settings from a fresh home screen by following the activity it
 * starts.
 */
package si.quasara.androidpos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import si.quasara.android.commons.preference.GridButtonSize;
import si.quasara.android.commons.printer.Printer;
import si.quasara.android.commons.printer.PrinterFactory;
import si.quasara.android.commons.printer.bluetooth.BlueToothPrinter;
import si.quasara.android.commons.printer.ethernet.EthernetPrinter;
import si.quasara.android.commons.utils.LanIpProvider;
import si.quasara.androidpos.AvailableLocale;
import si.quasara.androidpos.PosTestSupport;
import si.quasara.androidpos.R;
import si.quasara.androidpos.UiSettingsChangedWatchdog;
import si.quasara.androidpos.Views;
import si.quasara.androidpos.activity.preferences.AppPreferencesActivity;
import si.quasara.androidpos.activity.preferences.ProductNameTextSize;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends PosTestSupport {

    /** A2, A3: with no service address the home screen opens the settings; the address entered there is used. */
    @Test
    public void withoutServiceAddressTheSettingsOpenFirst() {
        // With both service-address keys removed, the home screen opens the settings by itself,
        // which follow then picks up.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .remove("ADVANTIK_SERVICE_IP").remove("ADVANTIK_SERVICE_PORT").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppPreferencesActivity settings = follow(main, AppPreferencesActivity.class).get();
        PreferenceFragment service = fragment(settings, R.id.advantik_service_preferences);
        // The device UUID and LAN IP are shown as the summaries of their preferences.
        assertEquals(app.getDeviceUuid(), preference(service, R.string.pref_device_uuid).getSummary());
        assertEquals(LanIpProvider.get(), preference(service, R.string.pref_lan_ip).getSummary());

        // Without an address the refresh only shows the no-service-IP toast.
        main.refreshFromServer(null);
        assertEquals(app.getString(R.string.noServiceIpError), ShadowToast.getTextOfLatestToast());

        enterText(service, R.string.pref_service_ip, "127.0.0.1");
        enterText(service, R.string.pref_service_port, String.valueOf(backOffice.getPort()));
        settings.finish();
        // Finishing the settings and returning their result lets the home screen continue as after
        // the user leaves them.
        returnResult(main, settings);
        main.refreshFromServer(null);
        // The second refresh starts the entity loading; once its result is returned the login
        // button must be enabled.
        returnResult(main, follow(main, LoadEntitiesActivity.class).get());
        assertTrue(main.findViewById(R.id.loginButton).isEnabled());
    }

    /** A4: sizes are stored for the POS screens; a new language closes the home screen, which opens again in it. */
    @Test
    public void languageChangeRestartsTheHomeScreen() {
        // Pausing and stopping the home screen mirrors leaving it for the settings, so the restart
        // below brings it back as a returning user would.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().preferences(null);
        home.pause().stop();
        AppPreferencesActivity settings = follow(home.get(), AppPreferencesActivity.class).get();
        PreferenceFragment user = fragment(settings, R.id.user_preferences);

        // choose taps the row and picks the entry by its displayed text; the locale entry comes
        // from AvailableLocale so it matches the list.
        choose(user, R.string.pref_grid_button_size, "LARGE");
        choose(user, R.string.pref_product_name_text_size, "SMALL");
        choose(user, R.string.pref_app_locale, AvailableLocale.ENGLISH.getPreferenceEntry());
        assertEquals(GridButtonSize.LARGE, app.getGridButtonSize());
        assertEquals(ProductNameTextSize.SMALL, app.getProductNameTextSize());

        settings.finish();
        home.restart();
        // Back from settings with a new language, the home screen finishes itself.
        assertTrue(home.get().isFinishing());
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A home screen built anew runs in the UK English locale, and the settings-changed flag is
        // cleared by then.
        assertEquals(Locale.UK, again.getResources().getConfiguration().getLocales().get(0));
        assertFalse(UiSettingsChangedWatchdog.isChanged());
    }

    /** A5: a paired Bluetooth printer and the cash drawer mode chosen in the settings make the app's printer. */
    @Test
    public void pairedBluetoothPrinterIsChosen() {
        // Robolectric shadows give the device a name and list it as bonded, so the Bluetooth name
        // preference can offer "Kuhinja".
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("Kuhinja");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        PreferenceFragment printer = fragment(openSettings(), R.id.printer_preferences);

        choose(printer, R.string.pref_printer_bluetooth_name, "Kuhinja");
        choose(printer, R.string.pref_printer_model, "FEC TP100 bluetooth printer");
        choose(printer, R.string.pref_cashbox_usage_mode, "BEFORE_RECEIPT_PRINTED");

        Printer built = PrinterFactory.getPrinter(app);
        // The built printer holds the device's address, although the user picked it by name.
        assertEquals("00:11:22:33:44:55", ((BlueToothPrinter) built).getPrinterName());
        assertEquals("FEC TP100 bluetooth printer", preference(printer, R.string.pref_printer_model).getSummary());
        // The cash drawer mode is stored as the chosen entry under CASHBOX_USAGE_MODE.
        assertEquals("BEFORE_RECEIPT_PRINTED", PreferenceManager.getDefaultSharedPreferences(app)
                .getString("CASHBOX_USAGE_MODE", ""));
    }

    /** A5: a network printer: the IP replaces the Bluetooth choice, the models are those for the network, a model of the old type is dropped. */
    @Test
    public void networkPrinterNeedsItsIpAndModel() {
        PreferenceFragment printer = fragment(openSettings(), R.id.printer_preferences);
        // A Bluetooth model is chosen first, so the later switch of connection type has a model of
        // the old type to drop.
        choose(printer, R.string.pref_printer_model, "Generic bluetooth printer");

        // Switching to ETHERNET replaces the Bluetooth name row with the IP row, and at this point
        // no printer can be built.
        choose(printer, R.string.pref_printer_connection_type, "ETHERNET");
        List<String> titles = titles(printer);
        assertTrue(titles.contains(app.getString(R.string.pref_printer_ip)));
        assertFalse(titles.contains(app.getString(R.string.pref_printer_bluetooth_name)));
        assertNull(PrinterFactory.getPrinter(app));

        tap(printer, R.string.pref_printer_model);
        // Compared as a set, so only the offered network models matter, not their order.
        assertEquals(Set.of("Generic ethernet printer", "Generic ethernet printer (Cp852)", "TSP 700"),
                new HashSet<>(dialogItems()));
        pick("Generic ethernet printer (Cp852)");
        enterText(printer, R.string.pref_printer_ip, "192.168.1.50");

        assertTrue(PrinterFactory.getPrinter(app) instanceof EthernetPrinter);
        assertEquals("192.168.1.50", preference(printer, R.string.pref_printer_ip).getSummary());
    }

    /**
     * The home screen is created without its own started activity being followed:
     * getNextStartedActivity takes that off the queue, so the next one followed is the settings
     * opened by the button.
     */
    private AppPreferencesActivity openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).getNextStartedActivity();
        Views.clickText(main, R.string.settings);
        return follow(main, AppPreferencesActivity.class).get();
    }

    /**
     * Each preference group is a fragment placed in its own container of the settings activity.
     */
    private static PreferenceFragment fragment(AppPreferencesActivity settings, int containerId) {
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(containerId);
    }

    /**
     * Matches the displayed title with contentEquals, since getTitle returns a CharSequence; rows
     * that are not preferences are skipped, and a missing title fails the test with that title.
     */
    private static Preference preference(PreferenceFragment fragment, int titleId) {
        ListAdapter adapter = list(fragment).getAdapter();
        String title = fragment.getString(titleId);
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && title.contentEquals(((Preference) item).getTitle())) {
                return (Preference) item;
            }
        }
        throw new AssertionError("no preference " + title);
    }

    /**
     * Casts every row to Preference, so it expects a list made of preferences only.
     */
    private static List<String> titles(PreferenceFragment fragment) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = list(fragment).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(String.valueOf(((Preference) adapter.getItem(i)).getTitle()));
        }
        return titles;
    }

    /**
     * The list lives in the fragment's view, so the fragment must already have created its view.
     */
    private static ListView list(PreferenceFragment fragment) {
        return fragment.getView().findViewById(android.R.id.list);
    }

    /** Taps the row of the preference with that title, as the user does in the settings list. */
    private static void tap(PreferenceFragment fragment, int titleId) {
        ListView list = list(fragment);
        Preference preference = preference(fragment, titleId);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The row is found by identity with the preference already looked up by title, so the
            // click goes to exactly that preference.
            if (adapter.getItem(i) == preference) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                // Idling the main looper lets the dialog the click opens be shown before the
                // caller reads it.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
    }

    private static void enterText(PreferenceFragment fragment, int titleId, String text) {
        tap(fragment, titleId);
        // Relies on the latest dialog being the edit dialog the tap just opened; android.R.id.edit
        // is its text field.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button stores the text; idling lets the change listeners and summary update
        // run before the test checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void choose(PreferenceFragment fragment, int titleId, String entry) {
        tap(fragment, titleId);
        pick(entry);
    }

    /**
     * Reads the entries of the latest dialog's list as text, through String.valueOf on each
     * adapter item.
     */
    private static List<String> dialogItems() {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            texts.add(String.valueOf(items.getAdapter().getItem(i)));
        }
        return texts;
    }

    /** Picks the entry in the open list dialog. */
    private static void pick(String entry) {
        // indexOf gives -1 for a missing entry, and the failure then lists the entries that were
        // offered, e.g. "no entry TSP 700 in [Generic ethernet printer, ...]".
        int position = dialogItems().indexOf(entry);
        if (position < 0) {
            fail("no entry " + entry + " in " + dialogItems());
        }
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The row position is passed as the item id too.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
