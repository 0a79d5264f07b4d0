/*
 * Drives the order-split screen and the line split in the order editor end to end, checking
 * results on the back office held by PosTestSupport. Most tests sign in, save an order at service
 * point 11 through OrderFixtures, follow into PosActivity and wait until its list shows that one
 * order, then open SplitOrderActivity from the row's context menu. The pos and order fields carry
 * the screen and the saved order id from the setup helpers to the assertions, so setup must run
 * before list(), openSplit() or warning(). The version of the open order (1 when untouched) shows
 * whether a test's actions rewrote it.
 */
package si.quasara.androidpos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.List;

import si.quasara.android.commons.data.Money;
import si.quasara.androidpos.PosTestSupport;
import si.quasara.androidpos.R;
import si.quasara.androidpos.Views;
import si.quasara.androidpos.activity.order.OrderActivity;
import si.quasara.androidpos.activity.order.SelectPaymentsActivity;
import si.quasara.androidpos.activity.order.SplitOrderActivity;
import si.quasara.androidpos.data.Order;
import si.quasara.androidpos.data.OrderLine;
import si.quasara.androidpos.data.db.CatalogProductStorage;
import si.quasara.androidpos.data.db.TransientStorageManager;
import standin.backoffice.BackOfficeServer.IssuedDocument;
import standin.backoffice.BackOfficeServer.OpenOrder;

/** G1, G2: splitting an order into two, and one line into single units. */
@RunWith(RobolectricTestRunner.class)
public class SplitOrderTest extends PosTestSupport {

    /**
     * Set by the setup of each test; list(), openSplit() and warning() read it and fail while it
     * is still null.
     */
    private PosActivity pos;
    /**
     * Id returned by the save, compared with the id of the order still open after a split.
     */
    private long order;

    /** Ana's order at Miza 1 with the given lines, on the portrait POS screen. */
    private void openPosWithOrder(Object... productsAndQuantities) {
        MainActivity main = startSignedIn("ana", "1234");
        // The varargs go as they are to OrderFixtures.saveOrder as product id and quantity pairs,
        // e.g. (101L, 2, 113L, 1) for two espressos and one beer.
        order = OrderFixtures.saveOrder(main, 11L, productsAndQuantities);
        pos = follow(main, PosActivity.class).get();
        // The list fills asynchronously; exactly one row means the single saved order is shown, so
        // later taps on row 0 reach it.
        waitUntil(() -> list().getChildCount() == 1);
    }

    private ListView list() {
        return pos.findViewById(android.R.id.list);
    }

    /** Opens the split screen from the order list, as D4 does, with the order loaded. */
    private SplitOrderActivity openSplit() {
        // Row 0 is the only order, the one just saved.
        OrderFixtures.contextMenu(list(), 0, pos.getString(R.string.splitOrder));
        SplitOrderActivity split = follow(pos, SplitOrderActivity.class).get();
        // Rows in the original list appear only once the order has loaded, and tapLine needs them
        // to find a product.
        waitUntil(() -> original(split).getChildCount() > 0);
        return split;
    }

    private static ListView original(SplitOrderActivity split) {
        return split.findViewById(R.id.original_order_order_lines);
    }

    /**
     * Finds the row whose text shows the product and taps it; on the split screen each tap moves a
     * unit of that line to the other order.
     */
    private static void tapLine(ListView lines, String product) {
        OrderFixtures.tapRow(lines, OrderFixtures.rowShowing(lines, product));
    }

    private String warning() {
        // Waits for the dialog titled with the warning string, so it also catches dialogs raised
        // after a background load.
        AlertDialog dialog = OrderFixtures.waitForDialog(pos.getString(R.string.warning));
        return shadowOf(dialog).getMessage().toString();
    }

    /** G1: "Split and issue invoice" moves the beer to a new order and issues its invoice. */
    @Test
    public void splitWithInvoiceIssuesTheNewOrdersInvoice() throws Exception {
        // try-with-resources closes the printer fixture even when an assertion fails.
        try (PrinterFixture printer = new PrinterFixture()) {
            openPosWithOrder(101L, 2, 113L, 1);
            SplitOrderActivity split = openSplit();
            tapLine(original(split), "Pivo 0.5 l");
            Views.clickText(split, R.string.split_with_invoice);
            // Hands the split screen's result to the POS screen, which then starts the payment
            // step of the invoice.
            returnResult(pos, split);

            OrderFixtures.waitUntilStarted(pos, SelectPaymentsActivity.class);
            SelectPaymentsActivity payments = follow(pos, SelectPaymentsActivity.class).get();
            OrderFixtures.tapGridItem(payments.findViewById(R.id.payment_methods_grid_view), "Gotovina");
            returnResult(pos, payments);

            // Both the document and the printout are produced after the payment returns, so the
            // test polls for the two together.
            waitUntil(() -> !backOffice.getDocuments().isEmpty() && printer.printed().contains("Pivo"));
            IssuedDocument invoice = backOffice.getDocuments().get(0);
            // 3.50 is the one moved beer alone; the espressos are not on this invoice.
            assertEquals("Gotovina 3.50", invoice.payments());
            List<OpenOrder> open = backOffice.getOpenOrders();
            assertEquals(1, open.size());
            // The original order keeps its id and its two espressos, 2 × 1.60 = 3.20, the unit
            // price also seen in the line split test.
            assertEquals(order, open.get(0).id());
            assertEquals("3.20", open.get(0).total());
        }
    }

    /** G1: "Cancel" leaves the order as it was, even after lines were moved on the screen. */
    @Test
    public void cancelLeavesOrderUnchanged() {
        openPosWithOrder(101L, 2);
        SplitOrderActivity split = openSplit();
        tapLine(original(split), "Espresso");
        Views.clickText(split, R.string.cancel);

        // Cancel finishes the screen, and version 1 shows nothing was saved despite the espresso
        // moved on screen.
        assertTrue(split.isFinishing());
        List<OpenOrder> open = backOffice.getOpenOrders();
        assertEquals(1, open.size());
        assertEquals(1, open.get(0).version());
    }

    /** G1: a split must leave something on both orders, and an emptied line cannot move again. */
    @Test
    public void splitNeedsLinesOnBothSides() {
        openPosWithOrder(101L, 1);
        SplitOrderActivity split = openSplit();

        // Nothing has been moved yet, so the new order would be empty.
        Views.clickText(split, R.string.split);
        assertEquals(pos.getString(R.string.orderSplitEmptyOrder), warning());

        // Moving the only espresso empties the original side instead, which gives the same
        // warning.
        tapLine(original(split), "Espresso");
        Views.clickText(split, R.string.split);
        assertEquals(pos.getString(R.string.orderSplitEmptyOrder), warning());

        // The espresso row stays in the original list at zero; tapping it again opens the
        // amountIsZero dialog instead of moving anything.
        tapLine(original(split), "Espresso");
        AlertDialog zero = OrderFixtures.waitForDialog(pos.getString(R.string.amountIsZero));
        assertEquals(pos.getString(R.string.amountIsZeroMessage), shadowOf(zero).getMessage().toString());
        // The screen stays open and the saved order is untouched after all three refusals.
        assertFalse(split.isFinishing());
        assertEquals(1, backOffice.getOpenOrders().get(0).version());
    }

    /** G1: an order with a product no longer in the catalog is not split; Split does nothing. */
    @Test
    public void splitDoesNothingWithoutTheLoadedOrder() {
        openPosWithOrder(101L, 1, 113L, 1);
        CatalogProductStorage products = app.getTransientStorageManager().getCatalogProductStorage();
        // Deleting product 113 after the order was saved leaves the split screen unable to load
        // the order, which it reports with a warning.
        products.delete(products.load(113L));
        OrderFixtures.contextMenu(list(), 0, pos.getString(R.string.splitOrder));
        SplitOrderActivity split = follow(pos, SplitOrderActivity.class).get();
        // The warning is cancelled directly, because waiting for original lines as openSplit does
        // would never succeed here.
        OrderFixtures.waitForDialog(pos.getString(R.string.warning)).cancel();

        // With no order loaded, Split neither finishes the screen nor saves.
        Views.clickText(split, R.string.split);
        assertFalse(split.isFinishing());
        assertEquals(1, backOffice.getOpenOrders().get(0).version());
    }

    /** G1: "Merge" sums the lines of a product at its price; lines at prices set at sale stay apart. */
    @Test
    public void mergeKeepsLinesOfOtherPricesApart() {
        MainActivity main = startSignedIn("ana", "1234");
        TransientStorageManager storage = app.getTransientStorageManager();
        // The order is built by hand so that unit prices can be set on single lines before saving.
        Order open = new Order();
        open.setServicePoint(storage.getServicePointEntityManager().load(11L));
        for (long product : new long[] {101L, 101L, 124L, 124L}) {
            open.getOrderLines().add(new OrderLine(BigDecimal.ONE, storage.getCatalogProductStorage().load(product)));
        }
        // The two lines of product 124 get different prices set at sale, 4.50 and 3.00.
        open.getOrderLines().get(2).setUnitPrice(new Money("4.50"));
        open.getOrderLines().get(3).setUnitPrice(new Money("3.00"));
        order = OrderFixtures.save(main, open);
        pos = follow(main, PosActivity.class).get();
        // Same wait as in openPosWithOrder, which this test cannot use.
        waitUntil(() -> list().getChildCount() == 1);
        SplitOrderActivity split = openSplit();

        split.findViewById(R.id.merge_lines_button).performClick();
        // The two espressos merge into one line while both 124 lines stay apart: three rows,
        // totalling 3.20 + 4.50 + 3.00 = 10.70.
        assertEquals(3, original(split).getAdapter().getCount());
        assertEquals("10.70 EUR", ((TextView) split.findViewById(R.id.totalMoneyView)).getText().toString());
    }

    /** G2: "Split line" turns three espressos into three lines of one, saved as such. */
    @Test
    public void splitLineIntoSingleUnits() {
        openPosWithOrder(101L, 3);
        // Tapping the order row opens the order editor, not the split screen.
        OrderFixtures.tapRow(list(), 0);
        OrderActivity editor = follow(pos, OrderActivity.class).get();
        ListView lines = editor.getListView();
        waitUntil(() -> lines.getChildCount() == 1);

        OrderFixtures.contextMenu(lines, 0, editor.getString(R.string.splitLine));
        // Robolectric does not lay out list rows by itself; populateItems makes getChildCount show
        // the three new rows.
        shadowOf(lines).populateItems();
        assertEquals(3, lines.getChildCount());
        Views.clickText(editor, R.string.save);

        waitUntil(editor::isFinishing);
        // Three lines of one at 1.60 keep the total at 4.80, as the single line of three had.
        assertEquals(3, backOffice.getOpenOrders().get(0).lineCount());
        assertEquals("4.80", backOffice.getOpenOrders().get(0).total());
    }
}
