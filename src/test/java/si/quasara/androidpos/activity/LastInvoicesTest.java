/*
 * Tests the last-invoices screen, changes to an invoice's payments, and loading the last invoice
 * for a reprint, all against the test back-office server. Invoices are created the way the app
 * creates them: the order is saved with OrderSaver, then an IssueInvoiceTask runs with a single
 * payment covering the total, and the test waits for each callback by idling the main looper. The
 * list screen is then followed from the home screen, and rows and grid items are built from their
 * adapters and tapped. Tests check both the adapter rows and the back office's record of the
 * document.
 */
package si.quasara.androidpos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import si.quasara.android.commons.printer.prints.InvoiceDraftPrint;
import si.quasara.androidpos.LoginScreen;
import si.quasara.androidpos.PosTestSupport;
import si.quasara.androidpos.R;
import si.quasara.androidpos.Views;
import si.quasara.androidpos.activity.order.Payments;
import si.quasara.androidpos.activity.order.SelectPaymentsActivity;
import si.quasara.androidpos.data.Order;
import si.quasara.androidpos.data.OrderLine;
import si.quasara.androidpos.data.Payment;
import si.quasara.androidpos.data.db.TransientStorageManager;
import si.quasara.androidpos.fragment.OrderSaver;
import si.quasara.androidpos.printer.LastInvoiceHolder;
import si.quasara.androidpos.printer.LastInvoiceLoadCallback;
import si.quasara.androidpos.task.IssueInvoiceTask;
import si.quasara.androidpos.task.csv.CsvResponse;
import si.quasara.androidpos.task.csv.CsvTaskCallback;
import standin.backoffice.BackOfficeServer.IssuedDocument;

@RunWith(RobolectricTestRunner.class)
public class LastInvoicesTest extends PosTestSupport {

    /** L1, L2: the user's latest invoices; tapping one changes its payments in the back office. */
    @Test
    public void latestInvoiceShowsAndItsPaymentsChange() {
        MainActivity main = startSignedIn("ana", "1234");
        // Takes the activity the home screen started after sign-in off the queue, so that the next
        // follow() checks the one started by the invoices button.
        shadowOf(main).getNextStartedActivity();
        issueInvoice(main, 122, "cash");
        IssuedDocument invoice = backOffice.getDocuments().get(0);

        Views.clickText(main, R.string.last_invoices);
        LastInvoicesActivity invoices = follow(main, LastInvoicesActivity.class).get();
        ListView list = invoices.findViewById(android.R.id.list);
        // The adapter is set only after the background load, so the test checks for null before
        // counting.
        waitUntil(() -> list.getAdapter() != null && list.getCount() == 1);
        // The row is built straight from the adapter, because Robolectric has not laid out the
        // list's children.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(invoice.number(), text(row, R.id.invoice_number));
        assertEquals("14.90 EUR", text(row, R.id.total_amount));
        assertEquals("Miza 1", text(row, R.id.service_point));
        assertEquals("Ana Novak", text(row, R.id.sales_agent));
        assertEquals("Gotovina", text(row, R.id.payment_methods));
        assertFalse(text(row, R.id.invoice_time).isEmpty());

        // Tapping the row opens payment selection for that invoice.
        list.performItemClick(row, 0, list.getAdapter().getItemId(0));
        SelectPaymentsActivity select = follow(invoices, SelectPaymentsActivity.class).get();
        // The voucher is chosen first and then the second method. The 14.90 total is split as 7.50
        // on the voucher and the remaining 14.90 - 7.50 = 7.40 on the other method.
        tap(select.findViewById(R.id.payment_methods_grid_view), "Bon za malico");
        tap(select.findViewById(R.id.payment_methods_grid_view), "Gotovina");
        returnResult(invoices, select);

        // The change reaches the back office asynchronously, and the list reloads afterwards, so
        // both steps are awaited.
        waitUntil(() -> backOffice.getDocuments().get(0).payments().equals("Bon za malico 7.50; Gotovina 7.40"));
        waitUntil(() -> list.getCount() == 1
                && "Bon za malico, Gotovina".equals(text(list.getAdapter().getView(0, null, list), R.id.payment_methods)));
    }

    /** L2: the screen recreated (turned) while the payments are chosen still changes them. */
    @Test
    public void paymentsChangeAfterTheScreenIsRecreated() {
        ActivityController<LastInvoicesActivity> controller = invoiceTappedInTheList(122);
        SelectPaymentsActivity select = follow(controller.get(), SelectPaymentsActivity.class).get();
        // Recreating the list screen while payment selection is open replaces the activity behind
        // the controller.
        controller.recreate();
        tap(select.findViewById(R.id.payment_methods_grid_view), "Bon za malico");
        tap(select.findViewById(R.id.payment_methods_grid_view), "Gotovina");
        // The result goes to controller.get(), which is now the recreated instance, so this checks
        // that the new instance still applies the change.
        returnResult(controller.get(), select);

        waitUntil(() -> backOffice.getDocuments().get(0).payments().equals("Bon za malico 7.50; Gotovina 7.40"));
    }

    /** L2: a voucher worth more than the invoice is refused and the payment stays unchanged. */
    @Test
    public void voucherAboveTheInvoiceTotalIsRefused() {
        // Product 113 gives an invoice of 3.50, less than the voucher is worth.
        LastInvoicesActivity invoices = invoiceTappedInTheList(113).get();
        SelectPaymentsActivity select = follow(invoices, SelectPaymentsActivity.class).get();
        tap(select.findViewById(R.id.payment_methods_grid_view), "Bon za malico");

        // The refusal happens inside the payment screen, which shows a toast and stays open, and
        // nothing is sent to the back office.
        assertEquals(app.getString(R.string.paymentValueGreaterThanUnpaidMoney), ShadowToast.getTextOfLatestToast());
        assertFalse(select.isFinishing());
        assertEquals("Gotovina 3.50", backOffice.getDocuments().get(0).payments());
    }

    /** L1, A2: the button shows once a terminal payment method is loaded; signed out, it signs in first. */
    @Test
    public void invoicesAskForSignInFirst() {
        MainActivity fresh = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without the entity load, no terminal payment method is known, so the button is gone.
        assertEquals(View.GONE, fresh.findViewById(R.id.invoicesButton).getVisibility());

        MainActivity main = startWithEntities();
        assertEquals(View.VISIBLE, main.findViewById(R.id.invoicesButton).getVisibility());
        Views.clickText(main, R.string.last_invoices);
        LoginActivity login = follow(main, LoginActivity.class).get();
        // The sign-in is requested by the invoices button, not by the login button, so after it
        // returns the invoices screen starts.
        LoginScreen.signIn(login, "marko", "1111");
        returnResult(main, login);

        // follow() fails unless the next started activity is the invoices screen.
        follow(main, LastInvoicesActivity.class);
    }

    /** L3: the last invoice for a reprint comes from the back office; with none there is an error. */
    @Test
    public void lastInvoiceForReprint() {
        MainActivity main = startSignedIn("ana", "1234");
        AtomicReference<String> failure = new AtomicReference<>();
        // The holder is a process-wide singleton. Clearing its local print removes whatever an
        // earlier test left in it before the load from the back office.
        LastInvoiceHolder.getInstance().setLocalPrint(null);
        LastInvoiceHolder.getInstance().getFromService(main, callback(new AtomicReference<>(), failure));
        waitUntil(() -> failure.get() != null);
        assertEquals("Ana Novak has not issued an invoice yet", failure.get());
        // A failed load leaves no invoice id behind.
        assertNull(LastInvoiceHolder.getInstance().getId());

        issueInvoice(main, 113, "cash");
        AtomicReference<InvoiceDraftPrint> loaded = new AtomicReference<>();
        LastInvoiceHolder.getInstance().getFromService(main, callback(loaded, failure));
        waitUntil(() -> loaded.get() != null);

        IssuedDocument invoice = backOffice.getDocuments().get(0);
        // The holder remembers the id of the document the back office issued.
        assertEquals(Long.valueOf(invoice.id()), LastInvoiceHolder.getInstance().getId());
        assertEquals("3.50 EUR", loaded.get().getTotal().toString());
    }

    private static LastInvoiceLoadCallback callback(AtomicReference<InvoiceDraftPrint> loaded,
                                                    AtomicReference<String> failure) {
        // Stores each outcome in a reference that waitUntil polls. The callbacks arrive on the
        // main looper, which waitUntil idles.
        return new LastInvoiceLoadCallback() {
            @Override
            public void onLoaded(InvoiceDraftPrint print) {
                loaded.set(print);
            }

            @Override
            public void onFailed(String errorString) {
                failure.set(errorString);
            }
        };
    }

    /** One unit of the product at table "Miza 1", saved and invoiced as the app does it. */
    /** Issues an invoice of the product paid in cash, opens the last invoices and taps its row. */
    private ActivityController<LastInvoicesActivity> invoiceTappedInTheList(long productId) {
        MainActivity main = startSignedIn("ana", "1234");
        shadowOf(main).getNextStartedActivity();
        issueInvoice(main, productId, "cash");

        main.invoices(null);
        ActivityController<LastInvoicesActivity> controller = follow(main, LastInvoicesActivity.class);
        ListView list = controller.get().findViewById(android.R.id.list);
        waitUntil(() -> list.getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        return controller;
    }

    /**
     * Service point 11 is the one the invoice list shows as "Miza 1". One unit of the product is
     * added, so the order total is that product's price.
     */
    private void issueInvoice(MainActivity main, long productId, String paymentCode) {
        TransientStorageManager storage = app.getTransientStorageManager();
        Order order = new Order();
        order.setServicePoint(storage.getServicePointEntityManager().load(11L));
        order.getOrderLines().add(new OrderLine(BigDecimal.ONE, storage.getCatalogProductStorage().load(productId)));
        AtomicReference<Long> orderId = new AtomicReference<>();
        // Saving goes to the back office in the background. A duplicate-request reply fails the
        // test, because each order here is saved only once.
        new OrderSaver(main).save(order, new OrderSaver.OrderSaveActionCallback() {
            @Override
            public void onSaveSuccessful(Long id) {
                orderId.set(id);
            }

            @Override
            public void onRequestAlreadyProcessed() {
                fail("saved twice");
            }
        });
        waitUntil(() -> orderId.get() != null);

        Payments payments = new Payments();
        // The whole order total is paid with the method found by its code, so the invoice is fully
        // paid by a single payment.
        payments.addPayment(new Payment(storage.getPaymentMethodEntityManager().findByCode(paymentCode),
                order.getTotalAmount()));
        List<CsvResponse> done = new ArrayList<>();
        new IssueInvoiceTask(main, new CsvTaskCallback() {
            @Override
            public void onTaskComplete(CsvResponse response) {
                done.add(response);
            }

            @Override
            public void onTaskFailed(CsvResponse response) {
                fail(response.getErrorMessage());
            }
        }, orderId.get(), payments, false).execute();
        // The task runs in the background and delivers its callback on the main looper, which
        // waitUntil idles until a response arrives.
        waitUntil(() -> !done.isEmpty());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the grid or list item that shows the text. */
    private static void tap(AdapterView<?> items, String text) {
        for (int i = 0; i < items.getCount(); i++) {
            View item = items.getAdapter().getView(i, null, items);
            if (shows(item, text)) {
                items.performItemClick(item, i, items.getAdapter().getItemId(i));
                return;
            }
        }
        // Fails the test if no adapter item shows the text.
        fail("no item shows " + text);
    }

    /**
     * Searches the view and all of its descendants depth-first and stops at the first TextView
     * whose text equals the given text.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
