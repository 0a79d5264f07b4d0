package si.quasara.androidpos;

import static si.quasara.android.commons.DeviceTestSupport.latestDialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import si.quasara.android.commons.data.Discount;
import si.quasara.android.commons.data.Money;
import si.quasara.android.commons.printer.NetworkPrinterStandIn;
import si.quasara.androidpos.activity.MainActivity;
import si.quasara.androidpos.activity.order.Payments;
import si.quasara.androidpos.data.Customer;
import si.quasara.androidpos.data.Order;
import si.quasara.androidpos.data.OrderLine;
import si.quasara.androidpos.data.Payment;
import si.quasara.androidpos.data.PaymentPluginType;
import si.quasara.androidpos.fragment.OrderSaver;
import standin.backoffice.BackOfficeServer;

@RunWith(RobolectricTestRunner.class)
public class DocumentPrintTest extends PosTestSupport {

    private final List<String> outcome = new ArrayList<>();
    private MainActivity main;
    private DocumentHelper documentHelper;

    private void useNetworkPrinter(String ip) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("PRINTER_IN_USE", true)
                .putString("PRINTER_CONNECTION_TYPE", "ETHERNET")
                .putString("PRINTER_MODEL", "GENERIC_DRAFT_CP_852PRINTER")
                .putString("PRINTER_IP", ip)
                .commit();
    }

    /** Saves an order through the app's OrderSaver and gives its id. */
    private long saveOrder(OrderLine... lines) {
        return saveOrder(null, lines);
    }

    private long saveOrder(Customer purchaser, OrderLine... lines) {
        Order order = new Order();
        order.setPurchaser(purchaser);
        for (OrderLine line : lines) {
            order.getOrderLines().add(line);
        }
        long[] id = {0};
        new OrderSaver(main).save(order, new OrderSaver.OrderSaveActionCallback() {
            @Override
            public void onSaveSuccessful(Long orderId) {
                id[0] = orderId;
            }

            @Override
            public void onRequestAlreadyProcessed() {
            }
        });
        waitUntil(() -> id[0] != 0);
        return id[0];
    }

    private OrderLine line(long productId, String quantity, String discount) {
        OrderLine line = new OrderLine(new BigDecimal(quantity),
                app.getTransientStorageManager().getCatalogProductStorage().load(productId));
        line.setDiscount(new Discount(discount));
        return line;
    }

    private Payment payment(long methodId, String amount) {
        return new Payment(app.getTransientStorageManager().getPaymentMethodEntityManager().load(methodId),
                new Money(amount));
    }

    /**
     * The screen's document helper; kept here as a screen keeps it, since a print job holds it
     * only weakly.
     */
    private DocumentHelper documentHelper() {
        documentHelper = new DocumentHelper(main) {
            @Override
            protected void startSelectPaymentsActivity(Intent intent) {
                outcome.add("select payments");
            }

            @Override
            public void performAfterDocumentPrinted(String transactionId, PaymentPluginType pluginType, int timeout) {
                outcome.add("printed");
            }

            @Override
            public void performOnDocumentIssueFailed() {
                outcome.add("failed");
            }
        };
        return documentHelper;
    }

    private Payments cashAndMealVoucher() {
        Payments payments = new Payments();
        payments.addPayment(payment(5, "5.00"));
        payments.addPayment(payment(1, "2.10"));
        return payments;
    }

    private static String leftRight(String left, String right) {
        return left + " ".repeat(32 - left.length() - right.length()) + right;
    }

    /**
     * M2, M6: an issued invoice with two lines at two tax rates, a line discount, two payments and
     * the fiscal QR code prints on the network printer, and the back office counts the print.
     */
    @Test
    public void invoicePrintsOnTheNetworkPrinter() throws Exception {
        useNetworkPrinter("127.0.0.1");
        try (NetworkPrinterStandIn printer = new NetworkPrinterStandIn()) {
            main = startSignedIn("ana", "1234");
            // tea 2 x 2.00 - 10 % = 3.60 at 9.5 %, beer 3.50 at 22 %
            long orderId = saveOrder(line(103, "2", "10"), line(113, "1", ""));

            documentHelper().issueInvoice(orderId, cashAndMealVoucher(), false, true);
            waitUntil(() -> !outcome.isEmpty());

            String receipt = printer.onlyPrint("Cp852");
            assertTrue(receipt.startsWith("\u001b@"));
            assertTrue(receipt.contains("Invoice PP1-BL1-1\n"));
            assertTrue(receipt.contains("Čaj\n" + leftRight("2 x 2,00 (-10%)", "3,60") + "\n"));
            assertTrue(receipt.contains(leftRight("Pivo 0.5 l", "3,50") + "\n"));
            assertTrue(receipt.contains(leftRight("Total discount", "0,40") + "\n"));
            assertTrue(receipt.contains("TOTAL TO PAY" + " ".repeat(4) + "\u001b!87,10 EUR"));
            // net and VAT per rate, the lower rate first
            assertTrue(receipt.contains(String.format("%-8s%11s%13s", "B 9.5%", "3,29", "0,31")
                    + "\n" + String.format("%-8s%11s%13s", "A 22%", "2,87", "0,63") + "\n"));
            assertTrue(receipt.contains("Bon za malico 5.00\nGotovina 2.10\n"));
            assertTrue(receipt.contains("Ana Novak"));
            assertTrue(receipt.contains("\u001dv0\u0000"));
            assertEquals("[printed]", outcome.toString());
            assertEquals(1, backOffice.getDocuments().get(0).printCount());
        }
    }

    /**
     * M2: a receipt the printer does not take asks to try again; once the printer answers, the
     * retry prints it and only then is the print counted.
     */
    @Test
    public void failedReceiptIsPrintedAgainOnRetry() throws Exception {
        // nothing listens on 127.0.0.2:9100
        useNetworkPrinter("127.0.0.2");
        main = startSignedIn("ana", "1234");
        long orderId = saveOrder(line(101, "1", ""));
        Payments payments = new Payments();
        payments.addPayment(payment(1, "1.60"));

        documentHelper().issueInvoice(orderId, payments, false, true);
        String retryQuestion = main.getString(R.string.printTaskFailedDoYouWantToRetry);
        waitUntil(() -> retryQuestion.equals(latestDialogMessage()));
        assertTrue(outcome.isEmpty());
        assertEquals(0, backOffice.getDocuments().get(0).printCount());

        assertTrue(retryOnTheNetworkPrinter().contains(leftRight("Espresso", "1,60")));
        assertEquals("[printed]", outcome.toString());
        assertEquals(1, backOffice.getDocuments().get(0).printCount());
    }

    /**
     * M2: a dispatch document the printer does not take is printed on retry, however long the
     * user takes to answer (nothing but the retry keeps its print).
     */
    @Test
    public void failedDispatchDocumentIsPrintedAgainOnRetry() throws Exception {
        useNetworkPrinter("127.0.0.2");
        main = startSignedIn("ana", "1234");
        long orderId = saveOrder(app.getTransientStorageManager().getCustomerEntityManager().load(501L),
                line(122, "1", ""));

        documentHelper().issueDispatchDocument(orderId);
        String retryQuestion = main.getString(R.string.printTaskFailedDoYouWantToRetry);
        waitUntil(() -> retryQuestion.equals(latestDialogMessage()));
        System.gc();

        assertTrue(retryOnTheNetworkPrinter().contains("Podjetje Lipa d.o.o."));
        assertEquals("[printed]", outcome.toString());
    }

    /** Points the printer at a network printer that answers, retries, and returns what it printed. */
    private String retryOnTheNetworkPrinter() throws Exception {
        useNetworkPrinter("127.0.0.1");
        try (NetworkPrinterStandIn printer = new NetworkPrinterStandIn()) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitUntil(() -> !outcome.isEmpty());
            return printer.onlyPrint("Cp852");
        }
    }

    /** M2, M3: with the local printer off the back office prints the invoice on its printer. */
    @Test
    public void invoiceGoesToTheBackOfficePrinterWhenTheLocalOneIsOff() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PRINTER_IN_USE", false).commit();
        main = startSignedIn("ana", "1234");
        long orderId = saveOrder(line(103, "2", "10"), line(113, "1", ""));

        documentHelper().issueInvoice(orderId, cashAndMealVoucher(), false, true);
        waitUntil(() -> !outcome.isEmpty());

        BackOfficeServer.PrintJob job = printed("INVOICE");
        assertTrue(job.text().contains("2 x Čaj à 2.00 (-10%) = 3.60 B 9.5%"));
        assertEquals(1, backOffice.getDocuments().get(0).printCount());
    }

    /**
     * M2: on the card terminal device documents print on the back office's printer, each kind on
     * its own path: a dispatch document in as many copies as the settings say.
     */
    @Test
    public void dispatchDocumentPrintsOnTheBackOfficeFromTheTerminalDevice() {
        ShadowBuild.setModel("Saturn1000F2");
        main = startSignedIn("ana", "1234");
        long orderId = saveOrder(app.getTransientStorageManager().getCustomerEntityManager().load(501L),
                line(122, "2", ""));

        documentHelper().issueDispatchDocument(orderId);
        waitUntil(() -> !outcome.isEmpty());

        BackOfficeServer.PrintJob job = printed("DISPATCH_DOCUMENT");
        assertEquals(2, job.copies());
        assertTrue(job.text().contains("Podjetje Lipa d.o.o."));
        assertEquals("[printed]", outcome.toString());
    }

    /** The only print of that kind on the back office's printer (saved orders also go to the kitchen). */
    private BackOfficeServer.PrintJob printed(String kind) {
        List<BackOfficeServer.PrintJob> jobs = new ArrayList<>();
        for (BackOfficeServer.PrintJob job : backOffice.getPrintJobs()) {
            if (job.kind().equals(kind)) {
                jobs.add(job);
            }
        }
        assertEquals(1, jobs.size());
        return jobs.get(0);
    }
}
