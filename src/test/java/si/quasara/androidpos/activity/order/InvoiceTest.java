/*
 * Robolectric tests of invoicing an order, from the portrait order screen and from the landscape
 * POS screen and editor. Each test picks a local network printer or a remote one and signs in a
 * test user. It saves an order of the product ids below and triggers the issue. Payment happens
 * through payWith, the SelectPaymentsActivity, or a one-tap cash checkout. The assertions read the
 * documents, open orders and print jobs kept by the shared backOffice, and the texts the local
 * printer printed. startLandscape prepares the landscape variants: it switches the landscape
 * preference on before signing in, then selects the saved order.
 */
package si.quasara.androidpos.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalTime;

import si.quasara.androidpos.R;
import si.quasara.androidpos.Views;
import si.quasara.androidpos.activity.MainActivity;
import si.quasara.androidpos.activity.PosActivity;
import si.quasara.androidpos.activity.landscape.LandscapeOrderActivity;
import si.quasara.androidpos.activity.landscape.LandscapePosActivity;
import standin.backoffice.BackOfficeServer.IssuedDocument;
import standin.backoffice.BackOfficeServer.PrintJob;

@RunWith(RobolectricTestRunner.class)
public class InvoiceTest extends PaymentTestSupport {

    /**
     * Product ids; one ESPRESSO is paid as 1.60 and one BEER as 3.50 in the asserts below.
     */
    private static final long ESPRESSO = 101;
    private static final long BEER = 113;
    private static final long LUNCH = 123;

    /** H1, H2, M2: the invoice of an order, paid in cash, is issued and printed on the network printer. */
    @Test
    public void issueInvoiceFromOrderPrintsOnNetworkPrinter() throws Exception {
        useNetworkPrinter();
        MainActivity main = startSignedIn("ana", "1234");
        // Two espressos and a beer: 2 × 1.60 + 3.50 gives the 6.70 asserted as total and cash
        // payment.
        saveOrder(main, 11L, null, ESPRESSO, ESPRESSO, BEER);
        OrderActivity order = openOrder(main);

        Views.clickText(order, R.string.issueInvoice);
        payWith(order, "Gotovina");

        waitUntil(order::isFinishing);
        IssuedDocument invoice = backOffice.getDocuments().get(0);
        assertEquals("INVOICE", invoice.type());
        assertEquals("6.70", invoice.total());
        assertEquals("Gotovina 6.70", invoice.payments());
        waitUntilPrinted(1);
        assertTrue(printed().get(0).contains(invoice.number()));
        // The print count in the back office rises only after the local print, so the test waits
        // for it rather than reading it at once.
        waitUntil(() -> backOffice.getDocuments().get(0).printCount() == 1);
    }

    /** H1, M3: without a local printer the back office prints the invoice on its own printer. */
    @Test
    public void issueInvoiceWithoutLocalPrinterPrintsOnRemotePrinter() {
        useRemotePrinter();
        MainActivity main = startSignedIn("ana", "1234");
        saveOrder(main, 12L, null, BEER);
        OrderActivity order = openOrder(main);

        Views.clickText(order, R.string.issueInvoice);
        payWith(order, "Gotovina");

        waitUntil(order::isFinishing);
        IssuedDocument invoice = backOffice.getDocuments().get(0);
        // get() throws if no INVOICE job exists, which fails the test when the back office printed
        // nothing.
        PrintJob print = backOffice.getPrintJobs().stream().filter(p -> p.kind().equals("INVOICE")).findFirst().get();
        assertEquals(invoice.number(), print.title());
        // One beer paid in cash: the remote print text carries the payment line "Gotovina 3.50".
        assertTrue(print.text().contains("Gotovina 3.50"));
    }

    /** H2: a fixed-value voucher the product brings along, the rest in cash; a second voucher is too much. */
    @Test
    public void paymentsAddUpToTheTotalAndAFixedValueAboveTheRestIsRefused() throws Exception {
        useNetworkPrinter();
        MainActivity main = startSignedIn("ana", "1234");
        saveOrder(main, 11L, null, LUNCH, BEER);
        OrderActivity order = openOrder(main);

        Views.clickText(order, R.string.issueInvoice);
        SelectPaymentsActivity payments = started(order, SelectPaymentsActivity.class);
        // The voucher comes preselected with the LUNCH product; of the 11.00 for LUNCH and BEER,
        // 7.50 is covered, leaving 3.50.
        assertEquals("Bon za malico - 7.50 EUR", textOf(payments, R.id.selected_payments));
        assertEquals("3.50 EUR", textOf(payments, R.id.remaining_to_pay));

        // A second 7.50 voucher exceeds the 3.50 still unpaid, so it is refused with a toast and
        // the payment screen stays open.
        clickGridItem(payments.findViewById(R.id.payment_methods_grid_view), "Bon za malico");
        assertEquals(app.getString(R.string.paymentValueGreaterThanUnpaidMoney), ShadowToast.getTextOfLatestToast());
        assertFalse(payments.isFinishing());

        clickGridItem(payments.findViewById(R.id.payment_methods_grid_view), "Gotovina");
        // The payment screen's result is handed back to the order screen, which then issues the
        // invoice.
        returnResult(order, payments);
        waitUntil(order::isFinishing);
        assertEquals("Bon za malico 7.50; Gotovina 3.50", backOffice.getDocuments().get(0).payments());
    }

    /** H2: where receipts may be issued without print, the payment screen asks; unticked, nothing is printed. */
    @Test
    public void receiptIsNotPrintedWhenUserUnticksIt() throws Exception {
        useBackOfficeSettings("issueReceiptWithoutPrint=true");
        useNetworkPrinter();
        MainActivity main = startSignedIn("ana", "1234");
        saveOrder(main, 11L, null, ESPRESSO);
        OrderActivity order = openOrder(main);

        Views.clickText(order, R.string.issueInvoice);
        SelectPaymentsActivity payments = started(order, SelectPaymentsActivity.class);
        // With issueReceiptWithoutPrint on, the print option is shown; this click unticks it.
        Views.clickText(payments, R.string.print_receipt);
        clickGridItem(payments.findViewById(R.id.payment_methods_grid_view), "Gotovina");
        returnResult(order, payments);

        waitUntil(order::isFinishing);
        assertEquals("Gotovina 1.60", backOffice.getDocuments().get(0).payments());
        // The pause gives any printing time to happen, so an empty print list is not just a print
        // that has not arrived yet.
        sleep(500);
        assertTrue(printed().isEmpty());
        assertTrue(backOffice.getPrintJobs().stream().noneMatch(p -> p.kind().equals("INVOICE")));
    }

    /** H1: outside her working hours petra is refused; the order stays open. */
    @Test
    public void invoiceOutsideWorkingHoursIsRefusedForUserWhoMustNotWorkThen() {
        useRemotePrinter();
        // At 03:00 this user is refused outright, so no document is made and the one saved order
        // stays open.
        setLocalTime(LocalTime.of(3, 0));
        MainActivity main = startSignedIn("petra", "2222");
        saveOrder(main, 11L, null, ESPRESSO);
        OrderActivity order = openOrder(main);

        Views.clickText(order, R.string.issueInvoice);
        payWith(order, "Gotovina");

        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Outside the working hours"));
        assertTrue(backOffice.getDocuments().isEmpty());
        assertEquals(1, backOffice.getOpenOrders().size());
    }

    /**
     * H1: outside his working hours marko is warned. Answered no, the new order is saved and its
     * screen stays open; issuing again from that stale screen is refused and leaves the lines once.
     * Reopened from the list, the order is issued anyway.
     */
    @Test
    public void invoiceOutsideWorkingHoursIsIssuedAfterWarning() {
        useRemotePrinter();
        // At 05:30 this user gets a warning dialog instead of a refusal.
        setLocalTime(LocalTime.of(5, 30));
        MainActivity main = startSignedIn("marko", "1111");
        waitUntil(() -> isStarting(main, PosActivity.class));
        ActivityController<PosActivity> posScreen = follow(main, PosActivity.class);
        OrderActivity order = OrderEditSupport.newOrder(posScreen.get(), "Miza 3");
        // The POS screen is paused and stopped while the order screen covers it; it is restarted
        // later so its order list reloads.
        posScreen.pause().stop();
        OrderEditSupport.addFromCatalog(order, "Pijače", "Mineralna", "Mineralna");
        order.addLine(null);
        OrderEditSupport.addFromCatalog(order, "Sladice", "Tiramisu");

        Views.clickText(order, R.string.issueInvoice);
        payWith(order, "Gotovina");
        // Answering no saves the new order without issuing it; the open order then totals 9.20.
        answerDialog("Issue anyway?", DialogInterface.BUTTON_NEGATIVE);
        waitUntil(() -> backOffice.getOpenOrders().size() == 1);
        assertEquals("9.20", backOffice.getOpenOrders().get(0).total());

        // A second issue from the same screen must be refused, because the order was already saved
        // from it; the line count staying at 2 shows that the lines were not saved twice.
        Views.clickText(order, R.string.issueInvoice);
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("open it again"));
        assertFalse(order.isFinishing());
        assertEquals("9.20", backOffice.getOpenOrders().get(0).total());
        assertEquals(2, backOffice.getOpenOrders().get(0).lineCount());

        order.finish();
        posScreen.restart().resume();
        // The saved order is picked from the reloaded list, and the editor opened for it is issued
        // after a yes to the same warning.
        tapOrder(posScreen.get());
        OrderActivity reopened = started(posScreen.get(), OrderActivity.class);
        // The reopened editor loads its lines asynchronously; issuing before they arrive would act
        // on an empty order.
        waitUntil(() -> reopened.getListAdapter().getCount() > 0);
        Views.clickText(reopened, R.string.issueInvoice);
        payWith(reopened, "Gotovina");
        answerDialog("Issue anyway?", DialogInterface.BUTTON_POSITIVE);
        waitUntil(reopened::isFinishing);
        assertEquals("9.20", backOffice.getDocuments().get(0).total());
        assertEquals("Gotovina 9.20", backOffice.getDocuments().get(0).payments());
    }

    /** H1, E4: landscape checkout of the order selected in the list; a card payment goes on to the terminal. */
    @Test
    public void checkoutFromLandscapeOrderList() throws Exception {
        useNetworkPrinter();
        LandscapePosActivity pos = startLandscape(BEER, BEER);

        Views.clickText(pos, R.string.checkout);
        payWith(pos, "Kartica");

        waitUntil(() -> isStarting(pos, DigitalPaymentActivity.class));
        // The card payment is recorded as pending before the terminal screen finishes it, and the
        // invoice is already printed.
        assertEquals("Kartica 7.00 pending", backOffice.getDocuments().get(0).payments());
        waitUntilPrinted(1);
        assertTrue(printed().get(0).contains(backOffice.getDocuments().get(0).number()));
    }

    /** H3, E5: one tap issues the invoice in cash, without the payment screen. */
    @Test
    public void cashCheckoutFromLandscapeOrderList() throws Exception {
        useNetworkPrinter();
        LandscapePosActivity pos = startLandscape(ESPRESSO, BEER);

        Views.clickText(pos, R.string.checkout_cash);

        waitUntilPrinted(1);
        // No payment screen is started; the 5.10 is ESPRESSO 1.60 plus BEER 3.50, all in cash, and
        // the order is closed.
        assertFalse(isStarting(pos, SelectPaymentsActivity.class));
        assertEquals("Gotovina 5.10", backOffice.getDocuments().get(0).payments());
        assertTrue(backOffice.getOpenOrders().isEmpty());
    }

    /** H1, F16: the landscape order editor saves the order and checks it out. */
    @Test
    public void checkoutFromLandscapeOrderEditor() throws Exception {
        useNetworkPrinter();
        LandscapePosActivity pos = startLandscape(ESPRESSO);
        Views.clickText(pos, R.string.open_order);
        LandscapeOrderActivity editor = started(pos, LandscapeOrderActivity.class);
        // The editor loads the saved order's lines asynchronously, so checkout waits until the
        // product appears on screen.
        waitUntil(() -> Views.visibleTexts(editor.getWindow().getDecorView()).contains("Espresso"));

        Views.clickText(editor, R.string.checkout);
        payWith(editor, "Gotovina");

        waitUntil(editor::isFinishing);
        assertEquals("Gotovina 1.60", backOffice.getDocuments().get(0).payments());
    }

    /** The landscape POS screen, from the home screen, with a saved order of the products selected. */
    private LandscapePosActivity startLandscape(long... productIds) {
        // commit() writes the preference synchronously, before the sign-in that decides between
        // the portrait and landscape screens.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("LANDSCAPE_MODE", true).commit();
        MainActivity main = startSignedIn("ana", "1234");
        saveOrder(main, 21L, null, productIds);
        LandscapePosActivity pos = started(main, LandscapePosActivity.class);
        // Checkout acts on the selected order, and its button is enabled only after a row is
        // selected.
        tapOrder(pos);
        waitUntil(() -> pos.findViewById(R.id.pos_checkout_button).isEnabled());
        return pos;
    }

    /**
     * Fails with a ClassCastException if the view with this id is not a TextView.
     */
    private static String textOf(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
