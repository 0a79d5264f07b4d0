/*
 * Covers paying an invoice with the tourist voucher payment method. The voucher screen takes the
 * holder's data from a scanned ID card or from typed fields, asks the back office for the balance,
 * and redeems amounts until the payment is covered. payWithVoucher gives each test its starting
 * point: an order of four BEER invoiced with remote printing. The back office records the
 * resulting payments as one text, which the tests compare. The 14.00 can be split over the
 * holder's voucher, family members' vouchers (donors) and further holders' vouchers; closing the
 * screen turns the voucher payment into cash.
 */
package si.quasara.androidpos.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.microblink.entities.recognizers.RecognizerBundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import si.quasara.androidpos.R;
import si.quasara.androidpos.Views;
import si.quasara.androidpos.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class TouristVoucherTest extends PaymentTestSupport {

    private static final long BEER = 113;
    /**
     * The dialog text shown once the whole payment is redeemed; answering it finishes the voucher
     * screen.
     */
    private static final String REDEEMED = "Turistični bon je bil uspešno unovčen.";

    /** An order of 14.00 invoiced with the tourist voucher payment method: the voucher screen follows. */
    private SelectTouristVoucherActivity payWithVoucher() {
        // Remote printing leaves the network printer out of these tests; four units of BEER make
        // the 14.00 the vouchers must cover.
        useRemotePrinter();
        MainActivity main = startSignedIn("ana", "1234");
        saveOrder(main, 11L, null, BEER, BEER, BEER, BEER);
        OrderActivity order = openOrder(main);
        Views.clickText(order, R.string.issueInvoice);
        // Picking the voucher method in the payment grid leads from the order screen to the
        // voucher screen; by then the back office already lists a pending voucher payment of
        // 14.00.
        payWith(order, "Turistični bon");
        return started(order, SelectTouristVoucherActivity.class);
    }

    /**
     * What a licensed scan of an ID card would hand back: the scanner SDK's result intent, delivered
     * to the voucher screen under the request code of its scan.
     */
    private static void scanIdCard(SelectTouristVoucherActivity voucher, String surname, String name, String mrzOpt1)
            throws Exception {
        Intent result = new Intent()
                .putExtra(RecognizerBundle.PRIMARY_ID, surname)
                .putExtra(RecognizerBundle.SECONDARY_ID, name)
                .putExtra(RecognizerBundle.OPT1, mrzOpt1);
        // The request code is a private static field, read below with a null receiver; the field
        // and onActivityResult are both reached by reflection with setAccessible, as the test
        // calls them from outside the class.
        Field requestCode = SelectTouristVoucherActivity.class.getDeclaredField("SCANNER_ACTIVITY_REQUEST_CODE");
        requestCode.setAccessible(true);
        Method onActivityResult = SelectTouristVoucherActivity.class.getDeclaredMethod("onActivityResult",
                int.class, int.class, Intent.class);
        onActivityResult.setAccessible(true);
        // The RESULT_OK result carries the surname, the name and the optional MRZ field as extras,
        // in the form the scanner SDK delivers them.
        onActivityResult.invoke(voucher, requestCode.getInt(null), Activity.RESULT_OK, result);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String textOf(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void checkBalance(SelectTouristVoucherActivity voucher) {
        Views.clickText(voucher, R.string.check_balance);
        // The balance arrives asynchronously; a non-empty available amount marks the back office's
        // answer.
        waitUntil(() -> !textOf(voucher, R.id.available_amount).isEmpty());
    }

    /**
     * K1, K2: the holder's data come from the scanned ID card; the balance covers part of the
     * payment, the rest goes to cash when the user adds no other voucher.
     */
    @Test
    public void scannedHolderRedeemsVoucherForPartOfThePayment() throws Exception {
        SelectTouristVoucherActivity voucher = payWithVoucher();

        // The MRZ field arrives with filler characters; the assertions below show that only the 13
        // digits reach the EMŠO field.
        scanIdCard(voucher, "HORVAT", "MARIJA", "0101990500123<<<");
        assertEquals("MARIJA", textOf(voucher, R.id.name));
        assertEquals("HORVAT", textOf(voucher, R.id.surname));
        assertEquals("0101990500123", textOf(voucher, R.id.emso));

        checkBalance(voucher);
        // The balance of 100,00 exceeds the payment, so the suggested amount is the whole 14,00;
        // redeeming 10,00 leaves 4,00 to pay.
        assertEquals("100,00", textOf(voucher, R.id.available_amount));
        assertEquals("14,00", textOf(voucher, R.id.refund_amount));
        type(voucher, R.id.refund_amount, "10,00");
        Views.clickText(voucher, R.string.redeem);
        // Declining another voucher ends voucher entry, and the 4.00 still unpaid is recorded as a
        // cash payment.
        answerDialog("Želite izbrati dodaten bon?", DialogInterface.BUTTON_NEGATIVE);
        answerDialog(REDEEMED, DialogInterface.BUTTON_POSITIVE);

        assertTrue(voucher.isFinishing());
        assertEquals("Turistični bon 10.00; Gotovina 4.00", backOffice.getDocuments().get(0).payments());
    }

    /**
     * K1: a family member's voucher adds to the holder's; an amount above a voucher's balance is
     * refused.
     */
    @Test
    public void familyMembersVoucherAddsToTheHoldersVoucher() throws Exception {
        SelectTouristVoucherActivity voucher = payWithVoucher();
        scanIdCard(voucher, "HORVAT", "MARIJA", "0101990500123");
        checkBalance(voucher);

        // Adding a donor empties the form for the family member's data, which this test types
        // instead of scanning.
        Views.clickText(voucher, R.string.add_donor);
        assertEquals("", textOf(voucher, R.id.name));
        type(voucher, R.id.name, "Luka");
        type(voucher, R.id.surname, "Novak");
        type(voucher, R.id.emso, "1505985505012");
        checkBalance(voucher);
        assertEquals("50,00", textOf(voucher, R.id.available_amount));
        // 60 exceeds the donor's balance of 50,00 and is refused with a toast; the 4 entered next
        // is accepted.
        type(voucher, R.id.refund_amount, "60");
        Views.clickText(voucher, R.string.redeem);
        assertEquals("Znesek koriščenja ne more biti večji od sredstev, ki so na voljo", ShadowToast.getTextOfLatestToast());
        type(voucher, R.id.refund_amount, "4");
        Views.clickText(voucher, R.string.redeem);

        // Once a donor's amount is accepted, the form shows the holder again and the donors line
        // lists the donor's EMŠO with 4,00.
        assertEquals("MARIJA", textOf(voucher, R.id.name));
        assertTrue(textOf(voucher, R.id.donors_info_view).startsWith("1505985505012: 4,00"));
        type(voucher, R.id.refund_amount, "10");
        // The holder's 10 plus the donor's 4 cover the 14.00, so the redemption completes without
        // asking about another voucher, and the back office records a single voucher payment.
        Views.clickText(voucher, R.string.redeem);
        answerDialog(REDEEMED, DialogInterface.BUTTON_POSITIVE);

        assertEquals("Turistični bon 14.00", backOffice.getDocuments().get(0).payments());
    }

    /** K1: after a holder with a family member's voucher, another holder's voucher is added; all three count. */
    @Test
    public void anotherHoldersVoucherKeepsTheFamilyMembersVoucherOfTheFirst() throws Exception {
        SelectTouristVoucherActivity voucher = payWithVoucher();
        scanIdCard(voucher, "HORVAT", "MARIJA", "0101990500123");
        checkBalance(voucher);
        Views.clickText(voucher, R.string.add_donor);
        // Here the donor is scanned after add_donor instead of being typed.
        scanIdCard(voucher, "NOVAK", "LUKA", "1505985505012");
        checkBalance(voucher);
        // The donor's 4 and then the holder's 5 make 9 of the 14.00, so the question about another
        // voucher follows.
        type(voucher, R.id.refund_amount, "4");
        Views.clickText(voucher, R.string.redeem);
        type(voucher, R.id.refund_amount, "5");
        Views.clickText(voucher, R.string.redeem);

        // Accepting another voucher clears the donors line for the new holder while the first
        // holder's 9.00 stays counted; the new holder's 5 brings the total to 14.00.
        answerDialog("Želite izbrati dodaten bon?", DialogInterface.BUTTON_POSITIVE);
        assertEquals("", textOf(voucher, R.id.donors_info_view));
        scanIdCard(voucher, "NOVAK", "TINA", "2002015500999");
        checkBalance(voucher);
        type(voucher, R.id.refund_amount, "5");
        Views.clickText(voucher, R.string.redeem);
        answerDialog(REDEEMED, DialogInterface.BUTTON_POSITIVE);

        assertEquals("Turistični bon 14.00", backOffice.getDocuments().get(0).payments());
    }

    /** K1: another holder's voucher may take only what the vouchers before it left of the payment. */
    @Test
    public void anotherVoucherCannotExceedWhatIsLeftToPay() throws Exception {
        SelectTouristVoucherActivity voucher = payWithVoucher();
        scanIdCard(voucher, "HORVAT", "MARIJA", "0101990500123");
        checkBalance(voucher);
        type(voucher, R.id.refund_amount, "10");
        Views.clickText(voucher, R.string.redeem);
        answerDialog("Želite izbrati dodaten bon?", DialogInterface.BUTTON_POSITIVE);

        scanIdCard(voucher, "NOVAK", "LUKA", "1505985505012");
        checkBalance(voucher);
        // Redeeming with the amount the screen filled in is refused because, added to the first
        // holder's 10, it would exceed the 14.00 payment; 4 is exactly what is left.
        Views.clickText(voucher, R.string.redeem);
        assertEquals("Znesek koriščenja (vključno z vnesenimi boni sorodnikov) ne more biti večji od zneska plačila.",
                ShadowToast.getTextOfLatestToast());
        type(voucher, R.id.refund_amount, "4");
        Views.clickText(voucher, R.string.redeem);
        answerDialog(REDEEMED, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Turistični bon 14.00", backOffice.getDocuments().get(0).payments());
    }

    /** K1: a wrong EMŠO is refused before the balance is asked for; clear empties the form. */
    @Test
    public void wrongPersonalNumberIsRefusedAndClearEmptiesTheForm() {
        SelectTouristVoucherActivity voucher = payWithVoucher();
        type(voucher, R.id.name, "Marija");
        type(voucher, R.id.surname, "Horvat");
        // The EMŠO has only 12 digits, so the balance check is refused with a toast and no balance
        // is filled in.
        type(voucher, R.id.emso, "010199050012");

        Views.clickText(voucher, R.string.check_balance);
        assertEquals("EMŠO lastnika turističnega bona mora vsebovati 13 števil.", ShadowToast.getTextOfLatestToast());
        assertEquals("", textOf(voucher, R.id.available_amount));

        Views.clickText(voucher, R.string.clear);
        assertEquals("", textOf(voucher, R.id.name) + textOf(voucher, R.id.surname) + textOf(voucher, R.id.emso));
        // With the form empty, the redeem button is disabled.
        assertFalse(voucher.findViewById(R.id.refund_button).isEnabled());
    }

    /** K3: closing the voucher screen, once confirmed, changes the voucher payment to cash. */
    @Test
    public void closingCancelsVoucherPaymentToCash() {
        SelectTouristVoucherActivity voucher = payWithVoucher();
        // Reaching the voucher screen already records the voucher payment as pending.
        assertEquals("Turistični bon 14.00 pending", backOffice.getDocuments().get(0).payments());

        Views.clickText(voucher, R.string.close);
        // Closing asks for confirmation; once confirmed, the screen finishes and the back office
        // replaces the voucher payment with a cash payment of the same 14.00.
        answerDialog("Ali vseeno želite prekiniti vnos?", DialogInterface.BUTTON_POSITIVE);

        waitUntil(voucher::isFinishing);
        assertEquals("Gotovina 14.00", backOffice.getDocuments().get(0).payments());
    }
}
