/*
 * Robolectric tests that walk the order editor as a user would: sign in, pick a service point (and
 * first a sales code when the back office asks for one), add lines from the catalog, use the order
 * menu, then save. Each result is checked in up to three places: the lines and totals the screen
 * shows, the open orders the back office holds, and the kitchen tickets it printed. Every test
 * calls posScreen before newOrder or openOrder, because posScreen sets the pos field they use.
 * seedWith and setPreference come before posScreen, so the back office seed and the preferences
 * are in place before the app loads anything.
 */
package si.quasara.androidpos.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.quasara.androidpos.activity.order.OrderEditScreens.buttons;
import static si.quasara.androidpos.activity.order.OrderEditScreens.choose;
import static si.quasara.androidpos.activity.order.OrderEditScreens.dialog;
import static si.quasara.androidpos.activity.order.OrderEditScreens.enter;
import static si.quasara.androidpos.activity.order.OrderEditScreens.grids;
import static si.quasara.androidpos.activity.order.OrderEditScreens.items;
import static si.quasara.androidpos.activity.order.OrderEditScreens.press;
import static si.quasara.androidpos.activity.order.OrderEditScreens.tap;
import static si.quasara.androidpos.activity.order.OrderEditScreens.tapRow;
import static si.quasara.androidpos.activity.order.OrderEditScreens.touch;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import si.quasara.androidpos.R;
import si.quasara.androidpos.Views;
import si.quasara.androidpos.data.Order;

@RunWith(RobolectricTestRunner.class)
public class OrderEditTest extends OrderEditSupport {

    /** F1, F2, F13: a new order gets its table, lines from the catalog, a line discount, and is saved. */
    @Test
    public void newOrderFromCatalogIsSaved() {
        posScreen("ana", "1234");
        // newOrder taps the table on the service point screen and hands the result back; the order
        // screen then takes the table's name as its title.
        OrderActivity order = newOrder("Miza 1");
        assertEquals("Miza 1", order.getTitle().toString());

        // Espresso is tapped twice and ends up as one line of 2, not two lines; each tap waits
        // until the catalog's last-line strip has changed.
        addFromCatalog(order, "Tople", "Espresso", "Espresso", "Kava mleko");
        assertEquals(List.of("2 x Espresso", "1 x Kava z mlekom"), lines(order));
        // 2 × 1.60 + 1.90 = 5.10; the 1.60 per Espresso follows from the 3.20 the first row shows
        // below.
        assertEquals("5.10 EUR", total(order));

        // 5 % off 1.90 is 1.805: the line shows it at the currency's digits, as the total counts it.
        touch(order.getListView(), 1);
        choose(app.getString(R.string.enter_discount));
        enter("5");
        assertEquals(List.of("3.20 EUR", "1.81 EUR"), lineAmounts(order));
        assertEquals("5.01 EUR", total(order));

        // The save is answered asynchronously, so the test waits for the screen to finish before
        // it reads the back office.
        order.saveOrder(null);
        waitUntil(order::isFinishing);
        assertEquals(1, backOffice.getOpenOrders().size());
        // The order is filed under the service point id that the seed gives Miza 1.
        assertEquals(Long.valueOf(11), backOffice.getOpenOrders().get(0).servicePointId());
        // The back office keeps the same 5.01 the screen showed, without the currency.
        assertEquals("5.01", backOffice.getOpenOrders().get(0).total());
        // A single kitchen ticket holds the table, the order number and then one row per line, in
        // screen order.
        assertEquals(List.of("Miza 1\nN1001\n2 x Espresso\n1 x Kava z mlekom\n"), kitchenTickets());
    }

    /** F1, F13: a saved order opens with its lines, gets another one and is saved as a new version. */
    @Test
    public void savedOrderGetsAnotherLine() {
        posScreen("ana", "1234");
        // savedOrder returns the id of the last open order, which is the one it just saved.
        long id = savedOrder("Miza 2", "Tople", "Espresso");

        // openOrder waits until the adapter has lines, so the title and lines are already loaded
        // here.
        OrderActivity order = openOrder(id);
        assertEquals("Miza 2", order.getTitle().toString());
        // On a saved order the catalog opens only through addLine, and addFromCatalog follows it;
        // a new order opens the catalog by itself once its service point is chosen.
        order.addLine(null);
        addFromCatalog(order, "Pijače", "Pivo");
        // Pivo 0.5 l must cost 3.50: 5.10 − 1.60.
        assertEquals(List.of("1 x Espresso", "1 x Pivo 0.5 l"), lines(order));
        order.saveOrder(null);
        waitUntil(order::isFinishing);

        // Saving an opened order raises its version and makes no new order.
        assertEquals(2, openOrderInBackOffice(id).version());
        assertEquals("5.10", openOrderInBackOffice(id).total());
    }

    /** F1, F9, F10: the menu sets the customer, whose discount the order takes, and an order discount. */
    @Test
    public void menuSetsCustomerAndDiscount() {
        posScreen("ana", "1234");
        OrderActivity order = newOrder("Miza 1");
        addFromCatalog(order, "Hrana", "Zrezek");
        View purchaser = order.findViewById(R.id.purchaserLayout);
        // The purchaser row stays hidden until a customer is chosen.
        assertFalse(purchaser.isShown());

        order.menu(null);
        choose(app.getString(R.string.selectCustomer));
        SearchCustomerActivity customers = follow(order, SearchCustomerActivity.class).get();
        ((EditText) customers.findViewById(R.id.search_edit_text)).setText("Lipa");
        // The search text filters the list down to this single customer.
        assertEquals(1, customers.getListAdapter().getCount());
        tapRow(customers.getListView(), 0);
        returnResult(order, customers);
        assertTrue(purchaser.isShown());
        assertEquals("Podjetje Lipa d.o.o.", ((TextView) order.findViewById(R.id.purchaserTextView)).getText());
        // The customer's discount shows as the order discount.
        assertEquals("(-5%)", ((TextView) order.findViewById(R.id.orderDiscount)).getText());
        // Both totals fit a single 14.90 line: 14.90 × 0.95 = 14.155, which is shown as 14.16.
        assertEquals("14.16 EUR", total(order));

        // After removing the customer, the 13.41 below is 14.90 × 0.90 alone, with no 5 % on top.
        order.removeCustomer(null);
        assertFalse(purchaser.isShown());

        order.menu(null);
        choose(app.getString(R.string.enter_discount));
        enter("10");
        assertEquals("(-10%)", ((TextView) order.findViewById(R.id.orderDiscount)).getText());
        assertEquals("13.41 EUR", total(order));
        order.saveOrder(null);
        waitUntil(order::isFinishing);
        assertEquals("13.41", backOffice.getOpenOrders().get(0).total());
    }

    /** F10: an order discount above a product's limit is not set; one above the user's limit is not taken. */
    @Test
    public void orderDiscountAboveTheLimitsIsRefused() {
        posScreen("marko", "1111");
        OrderActivity order = newOrder("Miza 1");
        // The Malica line totals 7.50, and its product allows a smaller discount than the 5 %
        // entered next.
        addFromCatalog(order, "Hrana", "Malica");

        order.menu(null);
        choose(app.getString(R.string.enter_discount));
        enter("5");
        assertEquals(app.getString(R.string.orderDiscountLinesViolationDialogTitle),
                shadowOf(dialog()).getTitle().toString());
        // Confirming the dialog leaves the order without a discount and its total unchanged.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.GONE, order.findViewById(R.id.orderDiscount).getVisibility());
        assertEquals("7.50 EUR", total(order));

        order.menu(null);
        choose(app.getString(R.string.enter_discount));
        // 15 lies outside marko's range of 0 to 10, so the entry dialog stays open with an error
        // on its field.
        enter("15");
        assertTrue(dialog().isShowing());
        assertEquals(app.getString(R.string.zvalidations_not_in_range, 0, 10), inputError());
    }

    /**
     * The focused view in the dialog's window is the entry field; String.valueOf turns a missing
     * error into "null", so the assertion fails with that text rather than a null pointer
     * exception.
     */
    private static String inputError() {
        View input = dialog().getWindow().getDecorView().findFocus();
        return String.valueOf(((EditText) input).getError());
    }

    /** F15: back on a changed order asks first; no keeps the order, yes drops it unsaved. */
    @Test
    public void backAsksBeforeDiscardingChanges() {
        posScreen("ana", "1234");
        OrderActivity order = newOrder("Miza 1");
        addFromCatalog(order, "Tople", "Espresso");

        OrderEditScreens.pressBack(order);
        assertEquals(app.getString(R.string.discardOrderChanges), shadowOf(dialog()).getTitle().toString());
        // No keeps the screen open with its changes.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(order.isFinishing());

        OrderEditScreens.pressBack(order);
        // Yes closes the screen without sending anything.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(order.isFinishing());
        assertTrue(backOffice.getOpenOrders().isEmpty());
    }

    /** F13: an order without lines is not sent. */
    @Test
    public void emptyOrderIsNotSaved() {
        posScreen("ana", "1234");
        OrderActivity order = newOrder("Miza 1");
        // Only the category is tapped, so the order stays without lines.
        addFromCatalog(order, "Tople");

        order.saveOrder(null);
        assertEquals(app.getString(R.string.canNotSaveEmptyOrder), ShadowToast.getTextOfLatestToast());
        assertFalse(order.isFinishing());
        assertTrue(backOffice.getOpenOrders().isEmpty());

        // Back on an order with no changes closes it without asking.
        OrderEditScreens.pressBack(order);
        assertFalse(OrderEditScreens.isDialogShown());
        assertTrue(order.isFinishing());
    }

    /** F13: an order changed on another screen meanwhile is refused, and this screen stays open. */
    @Test
    public void concurrentChangeIsRefused() {
        posScreen("ana", "1234");
        long id = savedOrder("Miza 1", "Tople", "Espresso");
        OrderActivity first = openOrder(id);
        // Both screens load the same version before either one changes it.
        OrderActivity second = openOrder(id);

        second.addLine(null);
        addFromCatalog(second, "Tople", "Čaj");
        // The second screen saves first and moves the order to a newer version.
        second.saveOrder(null);
        waitUntil(second::isFinishing);

        first.addLine(null);
        addFromCatalog(first, "Pijače", "Pivo");
        // The first screen's save still carries the old version, so the back office refuses it.
        first.saveOrder(null);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.canNotSaveOrder)));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("changed on another device"));
        assertFalse(first.isFinishing());
        // 3.60 = 1.60 + 2.00 for Čaj, from the second screen's save; the Pivo never reaches the
        // order.
        assertEquals("3.60", openOrderInBackOffice(id).total());
    }

    /** F13: the same save request sent again is recognised and makes no second order. */
    @Test
    public void repeatedSaveRequestMakesNoSecondOrder() {
        posScreen("ana", "1234");
        OrderActivity order = newOrder("Miza 1");
        addFromCatalog(order, "Tople", "Espresso");
        order.saveOrder(null);
        waitUntil(order::isFinishing);

        // saveOrder is called again on the finishing screen, so the same request is sent a second
        // time.
        order.saveOrder(null);
        waitUntil(() -> !backOffice.getOpenOrders().isEmpty());
        // idle lets the repeated request and its answer finish before anything is counted.
        OrderEditScreens.idle();
        assertEquals(1, backOffice.getOpenOrders().size());
        assertEquals(1, backOffice.getOpenOrders().get(0).version());
        // No toast means the repeat was not shown as an error either.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    /** F14: a waiting course is offered in the menu and sent to the kitchen. */
    @Test
    public void nextCourseIsServed() {
        posScreen("ana", "1234");
        long id = savedOrder("Miza 1", "Hrana", "Juha", "Zrezek");
        // Juha and Zrezek are saved together, but only the soup goes to the kitchen; the steak
        // waits for the next course.
        assertEquals(List.of("Miza 1\nN1001\n1 x Goveja juha\n"), kitchenTickets());

        OrderActivity order = openOrder(id);
        order.menu(null);
        // The menu item's text is built from the resource with the waiting course's name.
        String next = app.getString(R.string.proceedWithNextCourseAction, "Glavna jed");
        assertTrue(items(dialog()).contains(next));
        choose(next);
        // Serving the course closes the screen, and the back office prints the steak's ticket.
        waitUntil(order::isFinishing);
        assertEquals("Miza 1\nN1001\n1 x Dunajski zrezek\n", kitchenTickets().get(1));

        OrderActivity again = openOrder(id);
        again.menu(null);
        // With no course left waiting, the menu no longer offers one.
        assertFalse(items(dialog()).stream().anyMatch(item -> item.startsWith("Serve next course")));
    }

    /** F14: a course served from another screen meanwhile is refused here, and the screen stays open. */
    @Test
    public void courseServedElsewhereIsRefused() {
        posScreen("ana", "1234");
        long id = savedOrder("Miza 1", "Hrana", "Juha", "Zrezek");
        OrderActivity first = openOrder(id);
        OrderActivity second = openOrder(id);
        String next = app.getString(R.string.proceedWithNextCourseAction, "Glavna jed");
        second.menu(null);
        choose(next);
        waitUntil(second::isFinishing);

        first.menu(null);
        // The first screen still offers the course it loaded, but the back office has already
        // served it.
        choose(next);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Order N1001 has no course waiting", ShadowToast.getTextOfLatestToast());
        assertFalse(first.isFinishing());
        // The two tickets are the soup from the save and the one course that was served.
        assertEquals(2, kitchenTickets().size());
    }

    /** F1: the menu's documents need a customer who may get them. */
    @Test
    public void documentsNeedASuitableCustomer() {
        posScreen("ana", "1234");
        OrderActivity order = newOrder("Miza 1");
        addFromCatalog(order, "Tople", "Espresso");

        order.menu(null);
        // Without a customer, issuing a representation stops at a toast.
        choose(app.getString(R.string.issueRepresentation));
        assertEquals(app.getString(R.string.pleaseSelectCustomer), ShadowToast.getTextOfLatestToast());

        order.menu(null);
        choose(app.getString(R.string.selectCustomer));
        SearchCustomerActivity customers = follow(order, SearchCustomerActivity.class).get();
        ((EditText) customers.findViewById(R.id.search_edit_text)).setText("Kos");
        tapRow(customers.getListView(), 0);
        returnResult(order, customers);
        // For this customer the dispatch document button is disabled and a representation is
        // refused.
        assertFalse(order.findViewById(R.id.issueDispatchDocumentButton).isEnabled());
        order.menu(null);
        choose(app.getString(R.string.issueRepresentation));
        assertEquals(app.getString(R.string.canNotIssueRepresentationToSelectedCustomer),
                ShadowToast.getTextOfLatestToast());
        // None of these choices saved the order.
        assertTrue(backOffice.getOpenOrders().isEmpty());
    }

    /** F11: the service point screen shows the first area's points; another area shows its own. */
    @Test
    public void servicePointIsChosenByArea() {
        posScreen("ana", "1234");
        // pos.newOrder is called directly because the test inspects the service point screen
        // before tapping a table.
        pos.newOrder(null);
        OrderActivity order = follow(pos, OrderActivity.class).get();
        ServicePointActivity points = follow(order, ServicePointActivity.class).get();
        GridView areas = points.findViewById(R.id.service_areas_grid_view);
        GridView tables = points.findViewById(R.id.service_points_grid_view);
        assertEquals(List.of("Terasa", "Restavracija", "Separe"), buttons(areas));
        // At the start the table grid shows the points of the first area.
        assertEquals(List.of("Miza 1", "Miza 2", "Miza 3"), buttons(tables));

        tap(areas, "Restavracija");
        // Tapping an area replaces the table grid with that area's points.
        assertEquals(List.of("Miza 10", "Miza 11", "Šank"), buttons(tables));
        tap(tables, "Šank");
        returnResult(order, points);
        assertEquals("Šank", order.getTitle().toString());
        // After the table is chosen, the order screen opens the catalog next.
        follow(order, CatalogActivity.class);
    }

    /** F11: with one grid at a time the points follow the tapped area, and back returns to the areas. */
    @Test
    public void singleGridShowsAreasThenPoints() {
        setPreference("USE_SINGLE_GRID_VIEW_SERVICE_POINT_SELECTION", true);
        posScreen("ana", "1234");
        pos.newOrder(null);
        OrderActivity order = follow(pos, OrderActivity.class).get();
        ServicePointActivity points = follow(order, ServicePointActivity.class).get();
        GridView areas = points.findViewById(R.id.service_areas_grid_view);
        GridView tables = points.findViewById(R.id.service_points_grid_view);
        // In single-grid mode only the areas grid is in the window at first.
        assertEquals(List.of(areas), grids(points.getWindow().getDecorView()));

        tap(areas, "Separe");
        // After an area is tapped, only the tables grid is shown, listing Separe's one point.
        assertEquals(List.of(tables), grids(points.getWindow().getDecorView()));
        assertEquals(List.of("Separe"), buttons(tables));
        Views.clickText(points, R.string.back_to_service_areas);
        assertEquals(List.of(areas), grids(points.getWindow().getDecorView()));
    }

    /** F11: leaving the service point screen without a choice drops the new order. */
    @Test
    public void noServicePointNoOrder() {
        posScreen("ana", "1234");
        pos.newOrder(null);
        OrderActivity order = follow(pos, OrderActivity.class).get();
        ServicePointActivity points = follow(order, ServicePointActivity.class).get();
        // Back without a choice returns no service point, and the order screen closes itself.
        points.onBackPressed();
        returnResult(order, points);
        assertTrue(order.isFinishing());
    }

    /** F12: when the back office asks for sales codes, a new order takes one before its service point. */
    @Test
    public void salesCodeComesFirstWhenRequired() throws Exception {
        // The seed is edited so the back office asks for sales codes; this must happen before
        // sign-in loads anything.
        seedWith("salesCodeInputRequired,false", "salesCodeInputRequired,true");
        posScreen("ana", "1234");
        pos.newOrder(null);
        OrderActivity order = follow(pos, OrderActivity.class).get();
        // The sales code screen comes before the service point screen.
        SalesCodeActivity codes = follow(order, SalesCodeActivity.class).get();
        assertEquals(List.of("Redna prodaja", "Zaposleni", "Catering"), buttons(codes));
        tap(codes, "Zaposleni");
        returnResult(order, codes);

        ServicePointActivity points = follow(order, ServicePointActivity.class).get();
        tap((GridView) points.findViewById(R.id.service_points_grid_view), "Miza 2");
        returnResult(order, points);
        // peekNextStartedActivity reads the catalog's intent without taking it; its Order extra
        // carries both choices.
        Order handedOn = (Order) shadowOf(order).peekNextStartedActivity()
                .getSerializableExtra(AbstractCatalogActivity.ORDER);
        assertEquals("Zaposleni", handedOn.getSalesCode().getName());
        assertEquals("Miza 2", handedOn.getServicePoint().getName());
    }

    /** F12: leaving the sales code screen without a choice drops the new order. */
    @Test
    public void noSalesCodeNoOrder() throws Exception {
        seedWith("salesCodeInputRequired,false", "salesCodeInputRequired,true");
        posScreen("ana", "1234");
        pos.newOrder(null);
        OrderActivity order = follow(pos, OrderActivity.class).get();
        SalesCodeActivity codes = follow(order, SalesCodeActivity.class).get();
        // As with service points, leaving without a code closes the new order.
        codes.onBackPressed();
        returnResult(order, codes);
        assertTrue(order.isFinishing());
    }
}
