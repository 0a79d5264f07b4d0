/*
 * Drives the landscape POS screen end to end against the test back-office server. Each test turns
 * on the landscape preference, signs in, saves two orders (and sometimes a third), and then
 * follows the home screen into the POS activity. It then taps rows and buttons by their text and
 * checks the list rows, the preview pane, the orders and invoices the back office records, and the
 * printer output. The `main` and `anaOrder` fields are set by openPos, so every test must call it
 * before reading them.
 */
package si.quasara.androidpos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Consumer;

import si.quasara.android.commons.io.gpio.impl.IoctlGpio;
import si.quasara.android.commons.preference.CashboxUsageMode;
import si.quasara.android.commons.printer.EscPosPrinter;
import si.quasara.android.commons.printer.database.PrinterModel;
import si.quasara.androidpos.PosTestSupport;
import si.quasara.androidpos.R;
import si.quasara.androidpos.Views;
import si.quasara.androidpos.activity.landscape.LandscapeOrderActivity;
import si.quasara.androidpos.activity.landscape.LandscapePosActivity;
import si.quasara.androidpos.activity.order.AbstractCatalogActivity;
import si.quasara.androidpos.activity.order.SelectPaymentsActivity;
import si.quasara.androidpos.data.Order;
import si.quasara.androidpos.data.OrderLine;
import standin.backoffice.BackOfficeServer.IssuedDocument;
import standin.backoffice.BackOfficeServer.OpenOrder;

/** E1-E7: the landscape POS screen (preference LANDSCAPE_MODE). */
@RunWith(RobolectricTestRunner.class)
public class LandscapePosTest extends PosTestSupport {

    /**
     * Set by openPos. The merge and checkout tests rely on the order id stored in anaOrder, which
     * openPos saves first.
     */
    private MainActivity main;
    private long anaOrder;

    /** Signs in with landscape mode on, saves Ana's order at Miza 1 and Marko's at Miza 10. */
    private LandscapePosActivity openPos(String username, String password) {
        return openPos(username, password, main -> { });
    }

    /** The same, with more orders saved before the POS screen opens. */
    private LandscapePosActivity openPos(String username, String password, Consumer<MainActivity> moreOrders) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("LANDSCAPE_MODE", true).commit();
        main = startSignedIn(username, password);
        // The orders are saved before the POS activity is built, so its first load already lists
        // them.
        anaOrder = OrderFixtures.saveOrderAs("ana", main, 11L, 101L, 2);
        OrderFixtures.saveOrderAs("marko", main, 21L, 113L, 1);
        moreOrders.accept(main);
        // With LANDSCAPE_MODE on, signing in leaves the POS screen as the next activity the home
        // screen started.
        LandscapePosActivity pos = follow(main, LandscapePosActivity.class).get();
        // The list fills from a background load. Waiting for the first row means the initial "my
        // orders" view is ready.
        waitUntil(() -> list(pos).getChildCount() > 0);
        return pos;
    }

    private static ListView list(LandscapePosActivity pos) {
        return pos.findViewById(android.R.id.list);
    }

    private static List<String> rows(LandscapePosActivity pos) {
        return Views.visibleTexts(list(pos));
    }

    private static String text(LandscapePosActivity pos, int id) {
        return ((TextView) pos.findViewById(id)).getText().toString();
    }

    /** Taps the row showing the service point and waits for the order to show beside the list. */
    private static void preview(LandscapePosActivity pos, String servicePoint) {
        OrderFixtures.tapRow(list(pos), OrderFixtures.rowShowing(list(pos), servicePoint));
        // The open button becomes enabled once the previewed order has loaded, so it serves as the
        // signal that the preview is ready.
        waitUntil(() -> pos.findViewById(R.id.open_button).isEnabled());
    }

    /** E1: my orders, all orders with their waiters, and back. */
    @Test
    public void myAndAllOrders() {
        LandscapePosActivity pos = openPos("ana", "1234");
        // Each row of "my orders" shows the total and then the service point, with no waiter name.
        assertEquals(List.of("3.20 EUR", "Miza 1"), rows(pos));

        Views.clickText(pos, R.string.all_orders);
        waitUntil(() -> list(pos).getChildCount() == 2);
        // In "all orders" each row gains a third text, the waiter's name, and both saved orders
        // are listed.
        assertEquals(List.of("3.20 EUR", "Miza 1", "Ana Novak", "3.50 EUR", "Miza 10", "Marko Kranjc"), rows(pos));

        Views.clickText(pos, R.string.my_orders);
        waitUntil(() -> list(pos).getChildCount() == 1);
        assertEquals(List.of("3.20 EUR", "Miza 1"), rows(pos));
    }

    /** E1: a waiter who may not alter other users' orders cannot list them. */
    @Test
    public void waiterCannotListAllOrders() {
        LandscapePosActivity pos = openPos("marko", "1111");
        assertEquals(List.of("3.50 EUR", "Miza 10"), rows(pos));
        // With nothing previewed yet, the open button is disabled too.
        assertFalse(pos.findViewById(R.id.all_open_orders).isEnabled());
        assertFalse(pos.findViewById(R.id.open_button).isEnabled());
    }

    /** E2: a tap on a row shows the order read-only beside the list. */
    @Test
    public void tapPreviewsOrder() {
        LandscapePosActivity pos = openPos("ana", "1234");
        preview(pos, "Miza 1");

        assertEquals("Miza 1 (Order N1001)", text(pos, R.id.order_number_text));
        assertEquals("3.20 EUR", text(pos, R.id.order_total_text));
        ListView lines = pos.findViewById(R.id.order_line_list);
        // Robolectric does not lay out ListView children by itself. populateItems creates them so
        // that visibleTexts can read the lines.
        shadowOf(lines).populateItems();
        assertTrue(Views.visibleTexts(lines).contains("Espresso"));
        // A disabled first adapter item means the line rows cannot be tapped, which keeps the
        // preview read-only.
        assertFalse(lines.getAdapter().isEnabled(0));
        assertEquals(View.INVISIBLE, pos.findViewById(R.id.edit_order_menu_button).getVisibility());
    }

    /** E2: the preview of an order with a purchaser shows the purchaser, but no button to remove it. */
    @Test
    public void previewShowsPurchaser() {
        // The extra order is saved with a purchaser at another service point, and its row shows
        // "Miza 2".
        LandscapePosActivity pos = openPos("ana", "1234", main -> OrderFixtures.saveOrderFor(501L, main, 12L, 111L, 1));
        preview(pos, "Miza 2");

        assertEquals("Podjetje Lipa d.o.o.", text(pos, R.id.order_purchaser_name_text));
        // isShown checks that the button is hidden, not merely that it exists.
        assertFalse(pos.findViewById(R.id.remove_purchaser_button).isShown());
    }

    /** E2: the preview shows the order's comment; the next order without one shows none. */
    @Test
    public void previewShowsOnlyItsOwnComment() {
        LandscapePosActivity pos = openPos("ana", "1234", main -> {
            Order commented = new Order();
            commented.setComment("Ob oknu");
            commented.setServicePoint(app.getTransientStorageManager().getServicePointEntityManager().load(12L));
            // One line with quantity one is enough. The test only checks the comment, not the
            // lines.
            commented.getOrderLines().add(new OrderLine(BigDecimal.ONE, app.getTransientStorageManager().getCatalogProductStorage().load(111L)));
            OrderFixtures.save(main, commented);
        });
        preview(pos, "Miza 2");
        assertEquals("Ob oknu", text(pos, R.id.order_comment_text));
        assertTrue(pos.findViewById(R.id.order_comment_text).isShown());

        // The open button is already enabled from the previous preview, so preview() would return
        // at once. The test instead waits until the order number shows the newly tapped order.
        OrderFixtures.tapRow(list(pos), OrderFixtures.rowShowing(list(pos), "Miza 1"));
        waitUntil(() -> text(pos, R.id.order_number_text).startsWith("Miza 1"));
        // This fails if the pane keeps the previous order's comment view visible.
        assertFalse(pos.findViewById(R.id.order_comment_text).isShown());
    }

    /** E3: "New order" opens an empty editor; "Open order" opens the previewed order in it. */
    @Test
    public void newOrderAndOpenOrder() {
        LandscapePosActivity pos = openPos("ana", "1234");
        Views.clickText(pos, R.string.newOrder);
        // Taking the new-order intent off the queue means the later follow() sees the intent from
        // "Open order" instead.
        Intent newOrder = shadowOf(pos).getNextStartedActivity();
        assertEquals(LandscapeOrderActivity.class.getName(), newOrder.getComponent().getClassName());
        // A new order is started without the ORDER extra, which tells it apart from opening an
        // existing one.
        assertFalse(newOrder.hasExtra(AbstractCatalogActivity.ORDER));

        preview(pos, "Miza 1");
        Views.clickText(pos, R.string.open_order);
        LandscapeOrderActivity editor = follow(pos, LandscapeOrderActivity.class).get();
        // The editor receives the previewed order as a serialized extra, and its id must be the
        // one saved first.
        assertEquals(anaOrder, ((Order) editor.getIntent().getSerializableExtra(AbstractCatalogActivity.ORDER)).getId().longValue());
        // The editor loads its order in the background. The edit menu button turns visible only
        // once that has finished.
        waitUntil(() -> editor.findViewById(R.id.edit_order_menu_button).getVisibility() == View.VISIBLE);
        assertEquals("Miza 1 (Order N1001)", ((TextView) editor.findViewById(R.id.order_number_text)).getText().toString());
    }

    /** E4: "Checkout" takes the payment, issues and prints the invoice, and clears the preview. */
    @Test
    public void checkoutPreviewedOrder() throws Exception {
        // The printer fixture is closed at the end of the block even if an assertion fails.
        try (PrinterFixture printer = new PrinterFixture()) {
            LandscapePosActivity pos = openPos("ana", "1234");
            preview(pos, "Miza 1");
            Views.clickText(pos, R.string.checkout);
            SelectPaymentsActivity payments = follow(pos, SelectPaymentsActivity.class).get();
            OrderFixtures.tapGridItem(payments.findViewById(R.id.payment_methods_grid_view), "Gotovina");
            // The chosen payment reaches the POS screen as a result, as if the payment screen had
            // returned it.
            returnResult(pos, payments);

            // The paid order leaves the open list, which empties because only the current user's
            // single order was shown.
            waitUntil(() -> list(pos).getChildCount() == 0);
            IssuedDocument invoice = backOffice.getDocuments().get(0);
            assertEquals(Long.valueOf(anaOrder), invoice.orderId());
            assertEquals("Gotovina 3.20", invoice.payments());
            // The receipt is printed after the invoice is issued, so the test polls the printer
            // output for the invoice number.
            waitUntil(() -> printer.printed().contains(invoice.number()));
            // An empty order number means the preview pane was cleared after checkout.
            assertEquals("", text(pos, R.id.order_number_text));
        }
    }

    /** E5: "Cash" issues the invoice paid in cash at once. */
    @Test
    public void cashCheckout() throws Exception {
        try (PrinterFixture printer = new PrinterFixture()) {
            LandscapePosActivity pos = openPos("ana", "1234");
            preview(pos, "Miza 1");
            // No payment screen opens here. The invoice is issued with a single payment of the
            // whole 3.20 total.
            Views.clickText(pos, R.string.checkout_cash);

            waitUntil(() -> list(pos).getChildCount() == 0);
            IssuedDocument invoice = backOffice.getDocuments().get(0);
            assertEquals("Gotovina 3.20", invoice.payments());
            waitUntil(() -> printer.printed().contains(invoice.number()));
        }
    }

    /** E4, E5: without a printer in use neither checkout nor cash checkout is offered. */
    @Test
    public void noCheckoutWithoutPrinter() {
        // The preference is written before openPos, so the POS activity reads it when it is
        // created.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PRINTER_IN_USE", false).commit();
        LandscapePosActivity pos = openPos("ana", "1234");
        assertFalse(pos.findViewById(R.id.pos_checkout_button).isShown());
        assertFalse(pos.findViewById(R.id.pos_checkout_cash_button).isShown());
    }

    /** E6, G3: "Merge orders", two taps, "Merge orders" again: one order holds both. */
    @Test
    public void mergeTwoOrders() {
        LandscapePosActivity pos = openPos("ana", "1234");
        Views.clickText(pos, R.string.all_orders);
        waitUntil(() -> list(pos).getChildCount() == 2);

        Views.clickText(pos, R.string.merge_orders);
        // Merge mode swaps the buttons: Cancel shows and New order hides until merging ends.
        assertTrue(pos.findViewById(R.id.cancel_button).isShown());
        assertFalse(pos.findViewById(R.id.new_order).isShown());
        OrderFixtures.tapRow(list(pos), OrderFixtures.rowShowing(list(pos), "Miza 1"));
        OrderFixtures.tapRow(list(pos), OrderFixtures.rowShowing(list(pos), "Miza 10"));
        // Tapping the same button a second time carries out the merge of the selected rows.
        Views.clickText(pos, R.string.merge_orders);

        waitUntil(() -> list(pos).getChildCount() == 1);
        // The merged total is 3.20 + 3.50 = 6.70, and it stays at the first selected order's
        // service point, "Miza 1".
        assertEquals(List.of("6.70 EUR", "Miza 1", "Ana Novak"), rows(pos));
        assertTrue(pos.findViewById(R.id.new_order).isShown());
        List<OpenOrder> open = backOffice.getOpenOrders();
        assertEquals(1, open.size());
        // The merged order holds one line from each source order, two in all, and the back office
        // has only one order left open.
        assertEquals(2, open.get(0).lineCount());
    }

    /** E6, G3: "Cancel" leaves merging, and one selected order alone is not merged. */
    @Test
    public void mergeNeedsTwoOrdersAndCanBeCancelled() {
        LandscapePosActivity pos = openPos("ana", "1234");
        Views.clickText(pos, R.string.merge_orders);
        Views.clickText(pos, R.string.cancel);
        assertTrue(pos.findViewById(R.id.new_order).isShown());
        assertFalse(pos.findViewById(R.id.cancel_button).isShown());

        Views.clickText(pos, R.string.merge_orders);
        // Only the first row is selected before the merge is confirmed.
        OrderFixtures.tapRow(list(pos), 0);
        Views.clickText(pos, R.string.merge_orders);
        waitUntil(() -> "Select at least two orders to merge".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(pos.findViewById(R.id.new_order).isShown());
        // Nothing was merged, so both orders are still open in the back office.
        assertEquals(2, backOffice.getOpenOrders().size());
    }

    /** The cash-drawer item of the action-bar menu as the activity builds it. */
    private static MenuItem actionBarItem(LandscapePosActivity pos) {
        // A fresh menu is filled by the activity's own onCreateOptionsMenu, so item visibility is
        // read exactly as the activity decides it.
        Menu menu = new RoboMenu(pos);
        pos.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.open_cashbox_item);
    }

    /** E7: on a device with a serial cash drawer the action bar opens it through the GPIO lines. */
    @Test
    public void openCashDrawerFromActionBar() throws Exception {
        // The GPIO device comes from a shared enum constant, so its path is changed here and
        // restored in the finally block. Otherwise later tests would write to a deleted file.
        IoctlGpio gpio = (IoctlGpio) PrinterModel.JEPOWER762_58.getGpioDevice();
        File control = File.createTempFile("ioctl_gpio", null);
        String devicePath = gpio.getPath();
        gpio.setPath(control.getPath());
        try {
            // The cash drawer usage preference and the device model are both set before the POS
            // screen is created, because the action bar item depends on them.
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString(EscPosPrinter.CASHBOX_USAGE_PREFERENCE_KEY, CashboxUsageMode.BEFORE_RECEIPT_PRINTED.name()).commit();
            ShadowBuild.setModel("363LB POS v1");
            LandscapePosActivity pos = openPos("ana", "1234");
            assertTrue(actionBarItem(pos).isVisible());

            assertTrue(shadowOf(pos).clickMenuItem(R.id.open_cashbox_item));
            // Opening the drawer writes two commands to the control file: 1 first, then 0.
            assertEquals("CASHBOX 1\nCASHBOX 0\n", Files.readString(control.toPath()));
        } finally {
            gpio.setPath(devicePath);
            control.delete();
        }
    }

    /** E7: without a serial cash drawer the action-bar item is hidden. */
    @Test
    public void noCashDrawerItemWithoutSerialDrawer() {
        LandscapePosActivity pos = openPos("ana", "1234");
        // Without the model and preference set in the previous test, the item is built but hidden.
        assertFalse(actionBarItem(pos).isVisible());
    }
}
