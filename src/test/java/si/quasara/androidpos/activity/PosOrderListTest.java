package si.quasara.androidpos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import si.quasara.androidpos.PosTestSupport;
import si.quasara.androidpos.R;
import si.quasara.androidpos.Views;
import si.quasara.androidpos.activity.order.DigitalPaymentActivity;
import si.quasara.androidpos.activity.order.OrderActivity;
import si.quasara.androidpos.activity.order.SalesCodeActivity;
import si.quasara.androidpos.activity.order.SelectPaymentsActivity;
import si.quasara.androidpos.activity.order.ServicePointActivity;
import si.quasara.androidpos.activity.order.SplitOrderActivity;
import si.quasara.androidpos.data.User;
import standin.backoffice.BackOfficeServer.IssuedDocument;
import standin.backoffice.BackOfficeServer.OpenOrder;

/** D1-D10: the portrait POS screen, its order lists and their context menu. */
@RunWith(RobolectricTestRunner.class)
public class PosOrderListTest extends PosTestSupport {

    private long anaOrder;

    /** Signs in, saves Ana's order at Miza 1 (2 espressos) and Marko's at Miza 10, opens the POS screen. */
    private PosActivity openPos(String username, String password) {
        MainActivity main = startSignedIn(username, password);
        anaOrder = OrderFixtures.saveOrderAs("ana", main, 11L, 101L, 2);
        OrderFixtures.saveOrderAs("marko", main, 21L, 113L, 1);
        PosActivity pos = follow(main, PosActivity.class).get();
        waitUntil(() -> list(pos).getChildCount() > 0);
        return pos;
    }

    private static ListView list(PosActivity pos) {
        return pos.findViewById(android.R.id.list);
    }

    private static List<String> rows(PosActivity pos) {
        return Views.visibleTexts(list(pos));
    }

    private OpenOrder open(long id) {
        return backOffice.getOpenOrders().stream().filter(o -> o.id() == id).findFirst().orElse(null);
    }

    /** Long-presses Ana's row (Miza 1) and picks the menu item. */
    private void onAnasOrder(PosActivity pos, int item) {
        ListView list = list(pos);
        OrderFixtures.contextMenu(list, OrderFixtures.rowShowing(list, "Miza 1"), pos.getString(item));
    }

    /** D1: my orders show only the user's own; all orders show everyone's with their waiter. */
    @Test
    public void browseMyAndAllOpenOrders() {
        PosActivity pos = openPos("ana", "1234");
        assertEquals(List.of("3.20 EUR", "Miza 1"), rows(pos));

        Views.clickText(pos, R.string.all_orders);
        waitUntil(() -> list(pos).getChildCount() == 2);
        assertEquals(List.of("3.20 EUR", "Miza 1", "Ana Novak", "3.50 EUR", "Miza 10", "Marko Kranjc"), rows(pos));

        Views.clickText(pos, R.string.my_orders);
        waitUntil(() -> list(pos).getChildCount() == 1);
        assertEquals(List.of("3.20 EUR", "Miza 1"), rows(pos));
    }

    /** D1: a waiter who may not alter other users' orders cannot switch to all orders. */
    @Test
    public void waiterSeesOnlyOwnOrders() {
        PosActivity pos = openPos("marko", "1111");
        assertEquals(List.of("3.50 EUR", "Miza 10"), rows(pos));
        assertFalse(pos.findViewById(R.id.all_open_orders).isEnabled());
    }

    /** D2: a tap opens the order in the editor; "New order" starts an empty one. */
    @Test
    public void tapOpensOrderAndNewOrderStartsOne() {
        PosActivity pos = openPos("ana", "1234");
        ListView list = list(pos);
        OrderFixtures.tapRow(list, OrderFixtures.rowShowing(list, "Miza 1"));
        OrderActivity order = follow(pos, OrderActivity.class).get();
        assertEquals(anaOrder, order.getIntent().getLongExtra(OrderActivity.ORDER_ID, -1));
        waitUntil(() -> "Miza 1".contentEquals(order.getTitle()));
        assertTrue(Views.visibleTexts(order.getListView()).toString(), Views.visibleTexts(order.getListView()).contains("Espresso"));

        Views.clickText(pos, R.string.newOrder);
        OrderActivity newOrder = follow(pos, OrderActivity.class).get();
        assertEquals(0, newOrder.getIntent().getLongExtra(OrderActivity.ORDER_ID, -1));
        assertEquals(ServicePointActivity.class.getName(),
                shadowOf(newOrder).getNextStartedActivity().getComponent().getClassName());
    }

    /** D3: "Issue invoice" takes the payment, issues the invoice, prints it and empties the list. */
    @Test
    public void issueInvoiceFromList() throws Exception {
        try (PrinterFixture printer = new PrinterFixture()) {
            PosActivity pos = openPos("ana", "1234");
            onAnasOrder(pos, R.string.issueInvoice);
            SelectPaymentsActivity payments = follow(pos, SelectPaymentsActivity.class).get();
            OrderFixtures.tapGridItem(payments.findViewById(R.id.payment_methods_grid_view), "Gotovina");
            returnResult(pos, payments);

            waitUntil(() -> list(pos).getChildCount() == 0);
            IssuedDocument invoice = backOffice.getDocuments().get(0);
            assertEquals("INVOICE", invoice.type());
            assertEquals(Long.valueOf(anaOrder), invoice.orderId());
            assertEquals("Gotovina 3.20", invoice.payments());
            waitUntil(() -> printer.printed().contains(invoice.number()));
        }
    }

    /** D4, G1: "Split order" moves one espresso of two to a new order. */
    @Test
    public void splitOrderFromList() {
        PosActivity pos = openPos("ana", "1234");
        onAnasOrder(pos, R.string.splitOrder);
        SplitOrderActivity split = follow(pos, SplitOrderActivity.class).get();
        ListView original = split.findViewById(R.id.original_order_order_lines);
        waitUntil(() -> original.getChildCount() == 1);

        OrderFixtures.tapRow(original, 0);
        assertEquals("1.60 EUR", ((TextView) split.findViewById(R.id.splitTotalMoneyView)).getText().toString());
        Views.clickText(split, R.string.split);
        returnResult(pos, split);

        assertEquals("1.60", open(anaOrder).total());
        assertEquals(3, backOffice.getOpenOrders().size());
        assertEquals("1.60", backOffice.getOpenOrders().get(2).total());
    }

    /** D5: "Change service point" moves the order to the table picked on the service-point screen. */
    @Test
    public void changeServicePointFromList() {
        PosActivity pos = openPos("ana", "1234");
        onAnasOrder(pos, R.string.changeServicePoint);
        ServicePointActivity servicePoints = follow(pos, ServicePointActivity.class).get();
        OrderFixtures.tapGridItem(servicePoints.findViewById(R.id.service_points_grid_view), "Miza 2");
        returnResult(pos, servicePoints);

        waitUntil(() -> rows(pos).contains("Miza 2"));
        assertEquals(Long.valueOf(12), open(anaOrder).servicePointId());
    }

    /** D6: "Print order" prints the sales order on the receipt printer; the order stays open. */
    @Test
    public void printOrderFromList() throws Exception {
        try (PrinterFixture printer = new PrinterFixture()) {
            PosActivity pos = openPos("ana", "1234");
            onAnasOrder(pos, R.string.printOrder);

            waitUntil(() -> printer.printed().contains("Espresso"));
            assertEquals("SALES_ORDER", backOffice.getDocuments().get(0).type());
            assertEquals("3.20", open(anaOrder).total());
        }
    }

    /** D7: "Change comment" stores the typed comment, which the row then shows. */
    @Test
    public void alterCommentFromList() {
        PosActivity pos = openPos("ana", "1234");
        onAnasOrder(pos, R.string.alterComment);
        AlertDialog dialog = OrderFixtures.waitForDialog(pos.getString(R.string.comment));
        OrderFixtures.<EditText>dialogView(dialog).setText("Za s seboj");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitUntil(() -> rows(pos).contains("Za s seboj"));
    }

    /** D8: "Enter discount" saves the order with the discount; the row shows the lower total. */
    @Test
    public void discountWholeOrderFromList() {
        PosActivity pos = openPos("ana", "1234");
        onAnasOrder(pos, R.string.enter_discount);
        AlertDialog dialog = OrderFixtures.waitForDialog(pos.getString(R.string.enter_discount));
        OrderFixtures.<EditText>dialogView(dialog).setText("10");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitUntil(() -> rows(pos).contains("2.88 EUR"));
        assertEquals("2.88", open(anaOrder).total());
    }

    /** D9: "Transfer to user" marks the order for the picked user, as all orders show. */
    @Test
    public void transferOrderFromList() {
        PosActivity pos = openPos("ana", "1234");
        onAnasOrder(pos, R.string.transferToUser);
        AlertDialog dialog = OrderFixtures.waitForDialog(pos.getString(R.string.comment));
        Spinner users = OrderFixtures.dialogView(dialog);
        for (int i = 0; i < users.getCount(); i++) {
            if (((User) users.getItemAtPosition(i)).getUsername().equals("marko")) {
                users.setSelection(i);
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> backOffice.getOpenOrders().get(0).version() == 2);

        Views.clickText(pos, R.string.all_orders);
        waitUntil(() -> rows(pos).contains("Transfer: Ana Novak -> Marko Kranjc"));
    }

    /** D10: "Change sales code" gives the order the code picked on the sales-code screen. */
    @Test
    public void changeSalesCodeFromList() {
        PosActivity pos = openPos("ana", "1234");
        onAnasOrder(pos, R.string.changeSalesCode);
        SalesCodeActivity salesCodes = follow(pos, SalesCodeActivity.class).get();
        OrderFixtures.tapGridItem(salesCodes.findViewById(R.id.sales_codes_grid_view), "Zaposleni");
        returnResult(pos, salesCodes);

        waitUntil(() -> Long.valueOf(2).equals(open(anaOrder).salesCodeId()));
    }

    /** D3: paid by card, the invoice hands over to the digital payment screen instead of the list. */
    @Test
    public void cardInvoiceFromListContinuesWithDigitalPayment() throws Exception {
        try (PrinterFixture printer = new PrinterFixture()) {
            PosActivity pos = openPos("ana", "1234");
            onAnasOrder(pos, R.string.issueInvoice);
            SelectPaymentsActivity payments = follow(pos, SelectPaymentsActivity.class).get();
            OrderFixtures.tapGridItem(payments.findViewById(R.id.payment_methods_grid_view), "Kartica");
            returnResult(pos, payments);

            OrderFixtures.waitUntilStarted(pos, DigitalPaymentActivity.class);
            assertEquals("Kartica 3.20 pending", backOffice.getDocuments().get(0).payments());
        }
    }

    /** Petra (no right to alter orders, at most 5 % discount) on the POS screen with her order at Miza 3. */
    private PosActivity openPosAsPetra() {
        MainActivity main = startSignedIn("petra", "2222");
        OrderFixtures.saveOrder(main, 13L, 101L, 2);
        PosActivity pos = follow(main, PosActivity.class).get();
        waitUntil(() -> list(pos).getChildCount() == 1);
        return pos;
    }

    /** D7: a comment the back office refuses leaves the order as it was, with a message. */
    @Test
    public void refusedCommentShowsMessage() {
        PosActivity pos = openPosAsPetra();
        OrderFixtures.contextMenu(list(pos), 0, pos.getString(R.string.alterComment));
        AlertDialog dialog = OrderFixtures.waitForDialog(pos.getString(R.string.comment));
        OrderFixtures.<EditText>dialogView(dialog).setText("Za s seboj");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitUntil(() -> pos.getString(R.string.canNotConnectToAdvantikService).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("3.20 EUR", "Miza 3"), rows(pos));
    }

    /** D8: a discount above the user's limit keeps the dialog open; one within it is saved. */
    @Test
    public void discountAboveUsersLimitIsNotAccepted() {
        PosActivity pos = openPosAsPetra();
        OrderFixtures.contextMenu(list(pos), 0, pos.getString(R.string.enter_discount));
        AlertDialog dialog = OrderFixtures.waitForDialog(pos.getString(R.string.enter_discount));
        EditText percent = OrderFixtures.dialogView(dialog);

        percent.setText("20");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());

        percent.setText("5");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> rows(pos).contains("3.04 EUR"));
        assertEquals("3.04", backOffice.getOpenOrders().get(0).total());
    }
}
