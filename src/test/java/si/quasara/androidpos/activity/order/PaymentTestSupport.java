package si.quasara.androidpos.activity.order;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import si.quasara.android.commons.printer.NetworkPrinterStandIn;
import si.quasara.androidpos.PosTestSupport;
import si.quasara.androidpos.R;
import si.quasara.androidpos.activity.MainActivity;
import si.quasara.androidpos.activity.PosActivity;
import si.quasara.androidpos.data.Order;
import si.quasara.androidpos.data.OrderLine;
import si.quasara.androidpos.data.db.TransientStorageManager;
import si.quasara.androidpos.fragment.OrderSaver;
import standin.backoffice.BackOfficeServer;

/**
 * What the payment tests share: a receipt printer on the network (NetworkPrinterStandIn on
 * 127.0.0.1:9100), orders saved as the order screens save them, the back office with
 * other settings, and the dialogs, grids and clock of the screens.
 */
public abstract class PaymentTestSupport extends PosTestSupport {

    private NetworkPrinterStandIn printer;
    private TimeZone timeZone;

    @Before
    public void rememberTimeZone() {
        timeZone = TimeZone.getDefault();
    }

    @After
    public void stopPrinterAndRestoreTimeZone() throws IOException {
        TimeZone.setDefault(timeZone);
        if (printer != null) {
            printer.close();
        }
    }

    /**
     * The print preferences choose a network printer on 127.0.0.1, where a stand-in printer takes
     * every print.
     */
    protected void useNetworkPrinter() throws IOException, InterruptedException {
        printer = new NetworkPrinterStandIn();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("PRINTER_IN_USE", true)
                .putString("PRINTER_CONNECTION_TYPE", "ETHERNET")
                .putString("PRINTER_MODEL", "GENERIC_DRAFT_PRINTER")
                .putString("PRINTER_IP", "127.0.0.1")
                .commit();
    }

    /** No local printer: documents go to the back office's printer (settings remotePrinterSet). */
    protected void useRemotePrinter() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PRINTER_IN_USE", false).commit();
    }

    /** What the network printer received, one entry per connection. */
    protected List<String> printed() {
        List<String> printed = new ArrayList<>();
        for (byte[] print : printer.prints()) {
            printed.add(new String(print, StandardCharsets.ISO_8859_1));
        }
        return printed;
    }

    protected void waitUntilPrinted(int count) {
        waitUntil(() -> printed().size() >= count);
    }

    /**
     * Restarts the back office with seed settings changed (key=value), as another back office
     * would be configured; the preferences follow its new port.
     */
    protected void useBackOfficeSettings(String... keyValues) throws IOException {
        List<String> seed = new ArrayList<>(Files.readAllLines(Path.of("stubs/backoffice/seed-data.txt")));
        for (String keyValue : keyValues) {
            String line = keyValue.replaceFirst("=", ",");
            String key = line.substring(0, line.indexOf(',') + 1);
            seed.replaceAll(old -> old.startsWith(key) ? line : old);
            assertTrue(key, seed.contains(line));
        }
        Path file = Files.createTempFile("seed", ".txt");
        file.toFile().deleteOnExit();
        Files.write(file, seed);
        backOffice.stop();
        String previous = System.getProperty("backoffice.seed");
        System.setProperty("backoffice.seed", file.toString());
        try {
            backOffice = BackOfficeServer.start(0);
        } finally {
            if (previous == null) {
                System.clearProperty("backoffice.seed");
            } else {
                System.setProperty("backoffice.seed", previous);
            }
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("ADVANTIK_SERVICE_PORT", String.valueOf(backOffice.getPort())).commit();
    }

    /** The clock of this JVM shows the given local time (the back office checks working hours by it). */
    protected static void setLocalTime(LocalTime time) {
        int utcMinutes = LocalTime.now(ZoneOffset.UTC).toSecondOfDay() / 60;
        int offset = Math.floorMod(time.toSecondOfDay() / 60 - utcMinutes, 1440);
        if (offset > 720) {
            offset -= 1440;
        }
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(offset * 60)));
    }

    /**
     * Saves a new order for the signed-in user as the order screens do (OrderSaver); each product
     * id is one unit.
     */
    protected void saveOrder(Context context, Long servicePointId, Long customerId, long... productIds) {
        TransientStorageManager storage = app.getTransientStorageManager();
        Order order = new Order();
        if (servicePointId != null) {
            order.setServicePoint(storage.getServicePointEntityManager().load(servicePointId));
        }
        if (customerId != null) {
            order.setPurchaser(storage.getCustomerEntityManager().load(customerId));
        }
        for (long productId : productIds) {
            order.getOrderLines().add(new OrderLine(BigDecimal.ONE,
                    storage.getCatalogProductStorage().load(productId)));
        }
        long[] saved = new long[1];
        new OrderSaver(context).save(order, new OrderSaver.OrderSaveActionCallback() {
            public void onSaveSuccessful(Long orderId) {
                saved[0] = orderId;
            }

            public void onRequestAlreadyProcessed() {
                fail("saved twice");
            }
        });
        waitUntil(() -> saved[0] != 0);
    }

    /**
     * The order screen of the signed-in user's only open order, opened as the user does: the POS
     * screen the home screen started, a tap on the order in its list.
     */
    protected static OrderActivity openOrder(MainActivity main) {
        PosActivity pos = started(main, PosActivity.class);
        tapOrder(pos);
        OrderActivity order = started(pos, OrderActivity.class);
        waitUntil(() -> order.getListAdapter().getCount() > 0);
        return order;
    }

    /** Taps the only order in the order list of the POS screen. */
    protected static void tapOrder(FragmentActivity pos) {
        ListFragment list = (ListFragment) pos.getSupportFragmentManager().findFragmentById(R.id.document_list_fragment);
        waitUntil(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 1);
        list.getListView().performItemClick(null, 0, list.getListAdapter().getItemId(0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the button of a grid (payment methods, ...) that shows the text. */
    protected static void clickGridItem(AdapterView<?> grid, String text) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if (texts(item).contains(text)) {
                grid.performItemClick(item, i, grid.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no grid item shows " + text);
    }

    /** The texts a view and its children show. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(texts(group.getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * The payment screen that the given screen starts once it has saved the order: the user taps
     * one payment method that pays the rest, and the result goes back.
     */
    protected static void payWith(Activity from, String paymentMethod) {
        SelectPaymentsActivity payments = started(from, SelectPaymentsActivity.class);
        clickGridItem(payments.findViewById(R.id.payment_methods_grid_view), paymentMethod);
        returnResult(from, payments);
    }

    /** The alert dialog on screen whose title or message contains the text, or null. */
    protected static AlertDialog shownDialog(String text) {
        AlertDialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
                ShadowAlertDialog shadow = shadowOf((AlertDialog) dialog);
                String title = String.valueOf(shadow.getTitle());
                String message = String.valueOf(shadow.getMessage());
                if (title.contains(text) || message.contains(text)) {
                    found = (AlertDialog) dialog;
                }
            }
        }
        return found;
    }

    /** Waits for the dialog that shows the text and taps its button (BUTTON_POSITIVE, ...). */
    protected static void answerDialog(String text, int button) {
        waitUntil(() -> shownDialog(text) != null);
        shownDialog(text).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Like waitUntil, but the main looper's clock moves on (100 ms a step), so delayed posts
     * (status polling every second) run.
     */
    protected static void waitWhilePolling(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits until the screen has asked for the activity, then starts it with the intent it gave. */
    protected static <T extends Activity> T started(Activity from, Class<T> expected) {
        waitUntil(() -> isStarting(from, expected));
        return follow(from, expected).get();
    }

    /** Whether the activity that the screen last asked for is of the class. */
    protected static boolean isStarting(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        return intent != null && intent.getComponent() != null
                && intent.getComponent().getClassName().equals(expected.getName());
    }
}
