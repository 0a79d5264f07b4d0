package si.quasara.androidpos.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import si.quasara.androidpos.R;
import si.quasara.androidpos.Views;
import si.quasara.androidpos.activity.MainActivity;
import standin.backoffice.BackOfficeServer.IssuedDocument;

/** Documents other than invoices, issued from the order screen: room charge, representation, dispatch document. */
@RunWith(RobolectricTestRunner.class)
public class RoomChargeTest extends PaymentTestSupport {

    /**
     * Product and customer ids in the back office's seed data; the tests below show that LIPA may
     * receive a representation and TURIST may not.
     */
    private static final long BEER = 113;
    private static final long LIPA = 501;
    private static final long TURIST = 502;

    private OrderActivity orderScreen(String user, String password, Long customerId) throws Exception {
        useNetworkPrinter();
        MainActivity main = startSignedIn(user, password);
        saveOrder(main, 11L, customerId, BEER);
        return openOrder(main);
    }

    /** The items of the order screen's options menu. */
    private List<String> menu(OrderActivity order) {
        // The options dialog is found by its title, so the menu must already be open when
        // shownDialog looks for it.
        Views.clickText(order, R.string.options);
        AlertDialog menu = shownDialog(app.getString(R.string.options));
        return Arrays.stream(shadowOf(menu).getItems()).map(String::valueOf).toList();
    }

    private void chooseFromMenu(OrderActivity order, int item) {
        List<String> items = menu(order);
        // The item is found by its displayed text in the list just read, so the test does not
        // depend on the menu's order, which changes with what the user may issue.
        shadowOf(shownDialog(app.getString(R.string.options))).clickOnItem(items.indexOf(app.getString(item)));
        // Idling the main looper runs what the item click posted before the test checks its
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** J1: the order is charged to the room of a guest found by name, and the room charge printed. */
    @Test
    public void chargeOrderToGuestRoom() throws Exception {
        OrderActivity order = orderScreen("ana", "1234", null);
        chooseFromMenu(order, R.string.chargeToRoom);
        RoomChargeActivity rooms = started(order, RoomChargeActivity.class);

        EditText search = rooms.findViewById(R.id.search_edit_text);
        search.setText("Horvat");
        // The search runs on the keyboard's search action, and the guest list fills
        // asynchronously, hence the wait for exactly one row.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView guests = rooms.getListView();
        waitUntil(() -> guests.getAdapter().getCount() == 1);
        // The single row must show both the guest's name and the room number 101.
        assertTrue(texts(guests.getAdapter().getView(0, null, guests)).containsAll(List.of("Marija Horvat", "101")));
        guests.performItemClick(null, 0, guests.getAdapter().getItemId(0));
        // returnResult hands the room screen's result back to the order screen, which then issues
        // the room charge and prints it.
        returnResult(order, rooms);

        waitUntilPrinted(1);
        // Index 0 is the one document this test issues, so both it and the first print belong to
        // the room charge.
        IssuedDocument charge = backOffice.getDocuments().get(0);
        assertEquals("ROOM_CHARGE", charge.type());
        assertTrue(printed().get(0).contains(charge.number()));
        assertTrue(printed().get(0).contains("Marija Horvat"));
        // The order screen finishes only after the document is issued, and the back office then
        // has no open order left, so the charged order was closed.
        waitUntil(order::isFinishing);
        assertTrue(backOffice.getOpenOrders().isEmpty());
    }

    /** J1, J2, J3: the options offer only the documents the user may issue. */
    @Test
    public void menuOffersOnlyDocumentsTheUserMayIssue() throws Exception {
        // This user lacks the rights for all three documents, so none of the three items appears
        // in the menu.
        OrderActivity order = orderScreen("petra", "2222", null);

        List<String> items = menu(order);

        assertFalse(items.contains(app.getString(R.string.chargeToRoom)));
        assertFalse(items.contains(app.getString(R.string.issueRepresentation)));
        assertFalse(items.contains(app.getString(R.string.issueDispatchDocument)));
    }

    /** J2: a representation for a customer who may receive one is issued and printed. */
    @Test
    public void issueRepresentationForCustomer() throws Exception {
        OrderActivity order = orderScreen("ana", "1234", LIPA);

        chooseFromMenu(order, R.string.issueRepresentation);

        waitUntilPrinted(1);
        IssuedDocument representation = backOffice.getDocuments().get(0);
        assertEquals("REPRESENTATION", representation.type());
        assertTrue(printed().get(0).contains(representation.number()));
        waitUntil(order::isFinishing);
    }

    /** J2: a customer who may not receive a representation is refused before anything is saved. */
    @Test
    public void representationIsRefusedForCustomerWithoutThatRight() throws Exception {
        OrderActivity order = orderScreen("ana", "1234", TURIST);

        chooseFromMenu(order, R.string.issueRepresentation);

        // The refusal happens before any request: no document exists and the order screen stays
        // open.
        assertEquals(app.getString(R.string.canNotIssueRepresentationToSelectedCustomer), ShadowToast.getTextOfLatestToast());
        assertTrue(backOffice.getDocuments().isEmpty());
        assertFalse(order.isFinishing());
    }

    /** J3: the dispatch-document button next to the customer issues it and prints its copies. */
    @Test
    public void issueDispatchDocumentForCustomer() throws Exception {
        OrderActivity order = orderScreen("ana", "1234", TURIST);

        // This path uses the button beside the customer, not the options menu.
        Views.clickText(order, R.string.issueDispatchDocument);

        waitUntilPrinted(1);
        IssuedDocument dispatch = backOffice.getDocuments().get(0);
        assertEquals("DISPATCH_DOCUMENT", dispatch.type());
        // split with limit -1 keeps trailing empty pieces, so n occurrences always give n+1
        // pieces; for example, a print with the title twice splits into 3 pieces, and 3 - 1 = 2
        // copies.
        assertEquals("two copies (settings dispatchDocumentCopies)", 2,
                printed().get(0).split("Dispatch document " + dispatch.number(), -1).length - 1);
        waitUntil(order::isFinishing);
    }

    /** J3: without a customer the dispatch document is refused. */
    @Test
    public void dispatchDocumentNeedsCustomer() throws Exception {
        OrderActivity order = orderScreen("ana", "1234", null);

        // With no customer set, choosing the item only raises a toast and issues nothing.
        chooseFromMenu(order, R.string.issueDispatchDocument);

        assertEquals(app.getString(R.string.pleaseSelectCustomer), ShadowToast.getTextOfLatestToast());
        assertTrue(backOffice.getDocuments().isEmpty());
    }
}
