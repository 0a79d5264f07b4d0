/*
 * Robolectric tests of the digital payment screen that follows an invoice for two beers paid with
 * a non-cash method. Each test goes through payDigitally, which signs in, saves the order, opens
 * it, issues the invoice and picks the method, and gets back the DigitalPaymentActivity the order
 * screen started. The tests then wait while the screen polls its transaction and check several
 * outcomes: what the network printer printed, or what print jobs the back office got; which
 * dialogs were shown; the activity's result code; and the documents the back office recorded. The
 * printer kind and any back-office settings must be chosen before payDigitally, since the payment
 * flow reads them while it runs.
 */
package si.quasara.androidpos.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import si.quasara.androidpos.R;
import si.quasara.androidpos.Views;
import si.quasara.androidpos.activity.MainActivity;
import standin.backoffice.BackOfficeServer.IssuedDocument;

@RunWith(RobolectricTestRunner.class)
public class DigitalPaymentTest extends PaymentTestSupport {

    /**
     * Product id of a beer; two of them make the 7.00 asserted in the recorded payments.
     */
    private static final long BEER = 113;

    /**
     * The invoice of a beer order, paid with the given payment method, issued from the order
     * screen; returns the digital payment screen that follows.
     */
    private DigitalPaymentActivity payDigitally(String paymentMethod) {
        // The order must be saved in the back office before the order screen opens, or that screen
        // has no order to invoice.
        MainActivity main = startSignedIn("ana", "1234");
        saveOrder(main, 11L, null, BEER, BEER);
        OrderActivity order = openOrder(main);
        Views.clickText(order, R.string.issueInvoice);
        payWith(order, paymentMethod);
        // Issuing and paying must come first; only then does the order screen start the digital
        // payment screen fetched here.
        return started(order, DigitalPaymentActivity.class);
    }

    /**
     * I1, I4, I5: a mobile-wallet payment on the terminal's device: the transaction is started,
     * its token shown and printed, the status polled until paid, and the tip receipt printed.
     */
    @Test
    public void walletPaymentShowsAndPrintsTokenUntilPaidAndPrintsTipReceipt() throws Exception {
        // With this setting the payment starts as a delayed transaction, which the check below
        // confirms from the dialog's message.
        useBackOfficeSettings("sameDeviceAsPaymentTerminal=true");
        useNetworkPrinter();
        DigitalPaymentActivity payment = payDigitally("Valu");
        // Every dialog shown so far is searched, not only the last one, so the check holds even
        // after later dialogs have appeared.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d ->
                String.valueOf(shadowOf((android.app.AlertDialog) d).getMessage())
                        .equals(app.getString(R.string.startingDelayedTransaction))));

        TextView token = payment.findViewById(R.id.token);
        // The token view becomes visible only once a poll has returned the transaction, so the
        // asserts below must come after this wait.
        waitWhilePolling(() -> token.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.epos_description), textOf(payment, R.id.description));
        assertEquals(View.VISIBLE, payment.findViewById(R.id.qrCode).getVisibility());
        assertTrue(textOf(payment, R.id.total).startsWith(app.getString(R.string.for_payment)));
        // Two prints are expected: the first print comes before the token print, and the second
        // print must carry the token shown on screen.
        waitUntilPrinted(2);
        assertTrue(printed().get(1).contains(token.getText()));

        waitWhilePolling(() -> shownDialog("Plačilo je bilo izvedeno.") != null);
        assertTrue(String.valueOf(shadowOf(shownDialog("Plačilo")).getMessage()).contains("Napitnina"));
        // Only the positive answer to the paid dialog lets the screen finish with RESULT_OK.
        answerDialog("Plačilo je bilo izvedeno.", DialogInterface.BUTTON_POSITIVE);

        waitUntil(payment::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        assertEquals("Valu 7.00", backOffice.getDocuments().get(0).payments());
        // The back office records the tip receipt after the invoice, so it is the second document.
        IssuedDocument tipReceipt = backOffice.getDocuments().get(1);
        assertEquals("0.70", tipReceipt.total());
        // The tip receipt is the third print, after the first two prints checked above.
        waitUntilPrinted(3);
        assertTrue(printed().get(2).contains(tipReceipt.number()));
    }

    /** I1, I3: a card payment on the terminal; once paid, the card slip is printed on the local printer. */
    @Test
    public void cardPaymentPrintsSlipWhenPaid() throws Exception {
        useNetworkPrinter();
        DigitalPaymentActivity payment = payDigitally("Kartica");

        // The description is asserted only after the paid dialog appears, so the card flow has run
        // through its polling by then.
        waitWhilePolling(() -> shownDialog("Plačilo je bilo izvedeno.") != null);
        assertEquals(app.getString(R.string.bankart_description), textOf(payment, R.id.description));
        waitUntilPrinted(2);
        // The card slip is the second print and must contain the card brand the payment reported.
        assertTrue(printed().get(1).contains("MASTERCARD"));
        answerDialog("Plačilo je bilo izvedeno.", DialogInterface.BUTTON_POSITIVE);

        waitUntil(payment::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        assertEquals("Kartica 7.00", backOffice.getDocuments().get(0).payments());
    }

    /** I3, M3: without a local printer the back office prints the card slip. */
    @Test
    public void cardSlipGoesToRemotePrinterWithoutLocalPrinter() {
        // With no local printer the slip cannot be printed on the device; it has to show up as a
        // SLIP print job in the back office.
        useRemotePrinter();
        DigitalPaymentActivity payment = payDigitally("Kartica");

        waitWhilePolling(() -> shownDialog("Plačilo je bilo izvedeno.") != null);
        assertTrue(backOffice.getPrintJobs().stream().anyMatch(p -> p.kind().equals("SLIP")
                && p.text().contains("electronicPaymentSlipMessage: APPROVED")));
    }

    /**
     * I2: the payment cannot be cancelled in its first seconds; afterwards the user confirms, the
     * transaction is voided and the screen closes as cancelled.
     */
    @Test
    public void cancelIsRefusedAtFirstThenVoidsThePayment() throws Exception {
        useNetworkPrinter();
        DigitalPaymentActivity payment = payDigitally("Valu");
        View cancel = payment.findViewById(R.id.cancel);
        // The cancel button is hidden until polling reveals it, so clicking earlier would test
        // nothing.
        waitWhilePolling(() -> cancel.getVisibility() == View.VISIBLE);

        cancel.performClick();
        // The first click falls within the window when cancelling is refused, so only the warning
        // dialog appears.
        assertTrue(String.valueOf(shadowOf(shownDialog(app.getString(R.string.warning))).getMessage())
                .startsWith("The payment cannot be cancelled yet."));
        shownDialog(app.getString(R.string.warning)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Five seconds carry the test past that window; the second click then asks for
        // confirmation instead.
        sleep(5000);
        cancel.performClick();
        answerDialog(app.getString(R.string.electronic_payment_confirm_cancellation), DialogInterface.BUTTON_POSITIVE);

        waitUntil(payment::isFinishing);
        // A confirmed and successful void closes the screen with RESULT_CANCELED, not RESULT_OK.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
    }

    /** I2: a void refused because the payment went through meanwhile is reported until acknowledged. */
    @Test
    public void refusedVoidIsShownBeforeTheScreenCloses() throws Exception {
        useNetworkPrinter();
        DigitalPaymentActivity payment = payDigitally("Kartica");
        View cancel = payment.findViewById(R.id.cancel);
        waitWhilePolling(() -> cancel.getVisibility() == View.VISIBLE);
        // As in the test above, the wait lets cancelling be allowed before the button is clicked.
        sleep(5000);
        cancel.performClick();
        // The confirmation is answered only after the paid dialog appears, so the void reaches a
        // payment that has already gone through.
        waitWhilePolling(() -> shownDialog("Plačilo je bilo izvedeno.") != null);

        answerDialog(app.getString(R.string.electronic_payment_confirm_cancellation), DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> shownDialog("Prišlo je do napake pri preklicu transakcije.") != null);
        // The screen must stay open while the void error is showing; it may close only once that
        // dialog is acknowledged.
        assertFalse(payment.isFinishing());
        answerDialog("Prišlo je do napake pri preklicu transakcije.", DialogInterface.BUTTON_POSITIVE);
        assertTrue(payment.isFinishing());
    }

    /**
     * Fails with a ClassCastException if the view with this id is not a TextView.
     */
    private static String textOf(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
