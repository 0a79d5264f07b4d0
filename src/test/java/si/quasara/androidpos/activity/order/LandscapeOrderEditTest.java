/*
 * Robolectric tests of the landscape order editor, LandscapeOrderActivity, as started from
 * LandscapePosActivity. landscapePos must run first in each test: it turns landscape mode on,
 * signs in, resets the catalog mode and stores the POS controller and activity in fields.
 * newLandscapeOrder uses those fields to start a new order and pick its service point through
 * ServicePointActivity. The tests drive the editor through the OrderEditScreens helpers: tapping
 * grid buttons, list rows and dialog items, typing into dialogs and pressing back. They then check
 * the listed lines, the totals shown and the open orders kept by backOffice.
 */
package si.quasara.androidpos.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static si.quasara.androidpos.activity.order.OrderEditScreens.buttons;
import static si.quasara.androidpos.activity.order.OrderEditScreens.choose;
import static si.quasara.androidpos.activity.order.OrderEditScreens.dialog;
import static si.quasara.androidpos.activity.order.OrderEditScreens.enter;
import static si.quasara.androidpos.activity.order.OrderEditScreens.items;
import static si.quasara.androidpos.activity.order.OrderEditScreens.press;
import static si.quasara.androidpos.activity.order.OrderEditScreens.tap;
import static si.quasara.androidpos.activity.order.OrderEditScreens.tapRow;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import si.quasara.androidpos.R;
import si.quasara.androidpos.Views;
import si.quasara.androidpos.activity.MainActivity;
import si.quasara.androidpos.activity.landscape.CatalogEntryFragment;
import si.quasara.androidpos.activity.landscape.LandscapeOrderActivity;
import si.quasara.androidpos.activity.landscape.LandscapePosActivity;

@RunWith(RobolectricTestRunner.class)
public class LandscapeOrderEditTest extends OrderEditSupport {

    /**
     * Kept so a test can pause and resume the POS screen, which reloads its order list.
     */
    private ActivityController<LandscapePosActivity> landscapePosController;
    private LandscapePosActivity landscapePos;

    private LandscapePosActivity landscapePos() {
        setPreference("LANDSCAPE_MODE", true);
        MainActivity main = startSignedIn("ana", "1234");
        // CatalogModePreference is a shared instance, so it is reset on every start; otherwise a
        // mode left over from an earlier test could change which grid the editor shows first.
        CatalogModePreference.getInstance().reset();
        landscapePosController = follow(main, LandscapePosActivity.class);
        landscapePos = landscapePosController.get();
        return landscapePos;
    }

    private LandscapeOrderActivity newLandscapeOrder(String servicePoint) {
        // A new order first opens the service point picker; the tapped point is handed back to the
        // editor through returnResult.
        landscapePos.newOrder(null);
        LandscapeOrderActivity order = follow(landscapePos, LandscapeOrderActivity.class).get();
        ServicePointActivity points = follow(order, ServicePointActivity.class).get();
        // tap fails the test if no button in the grid shows this text.
        tap((GridView) points.findViewById(R.id.service_points_grid_view), servicePoint);
        returnResult(order, points);
        return order;
    }

    private static ListView orderLines(LandscapeOrderActivity order) {
        return order.findViewById(R.id.order_line_list);
    }

    private static List<String> lines(LandscapeOrderActivity order) {
        return lines(orderLines(order).getAdapter());
    }

    private static String text(LandscapeOrderActivity order, int id) {
        return ((TextView) order.findViewById(id)).getText().toString();
    }

    /** F16, F7: the landscape editor adds lines from categories, shortcuts and the search, and saves. */
    @Test
    public void newOrderFromCatalogShortcutsAndSearch() {
        landscapePos();
        LandscapeOrderActivity order = newLandscapeOrder("Miza 3");
        assertEquals("Miza 3", order.getTitle().toString());
        assertTrue(text(order, R.id.order_number_text).startsWith("Miza 3 ("));

        // buttons(order) fails unless exactly one grid is visible, so this also checks that only
        // the category grid is shown.
        assertEquals(List.of("Pijače", "Tople", "Hrana", "Sladice"), buttons(order));
        tap(order, "Tople");
        tap(order, "Kava mleko");
        tap(order, "Espresso");
        // Tapping Espresso opens the comment screen; the comment is attached only after
        // finishCommentEdit and the returned result.
        CommentActivity comments = follow(order, CommentActivity.class).get();
        tap(comments, "brez sladkorja");
        comments.finishCommentEdit(null);
        returnResult(order, comments);

        // The shortcut grid replaces the categories; switching back is needed before "Pijače" can
        // be tapped.
        Views.clickText(order, R.string.shortcuts);
        tap(order, "Pivo");
        Views.clickText(order, R.string.categories);
        tap(order, "Pijače");
        // A comment tapped right after a product goes onto that product's line, giving "[Brez
        // ledu]" on the beer.
        tap(order, "Brez ledu");
        Views.clickText(order, R.string.search);
        SearchProductActivity search = follow(order, SearchProductActivity.class).get();
        ((EditText) search.findViewById(R.id.search_edit_text)).setText("tiram");
        // The first search result for "tiram" is taken, which adds the tiramisu.
        tapRow(search.getListView(), 0);
        returnResult(order, search);
        waitUntil(() -> lines(order).size() == 4);

        assertEquals(List.of("1 x Kava z mlekom", "1 x Espresso [brez sladkorja]", "1 x Pivo 0.5 l [Brez ledu]", "1 x Tiramisu"),
                lines(order));
        assertEquals("11.80 EUR", text(order, R.id.order_total_text));
        order.saveOrder(null);
        waitUntil(order::isFinishing);
        // The chosen table, "Miza 3", is saved as service point 13; the change to "Miza 2" in the
        // next test saves as 12.
        assertEquals(Long.valueOf(13), backOffice.getOpenOrders().get(0).servicePointId());
        assertEquals("11.80", backOffice.getOpenOrders().get(0).total());
    }

    /** F16, F9, F10, F11, F4: the order's menu sets customer, discount and table; the line menu adds one. */
    @Test
    public void orderMenuAndLineMenu() {
        landscapePos();
        LandscapeOrderActivity order = newLandscapeOrder("Miza 1");
        tap(order, "Hrana");
        tap(order, "Juha");

        order.findViewById(R.id.edit_order_menu_button).performClick();
        // choose fails unless the last shown list dialog has an item with exactly this text.
        choose(app.getString(R.string.selectCustomer));
        SearchCustomerActivity customers = follow(order, SearchCustomerActivity.class).get();
        ((EditText) customers.findViewById(R.id.search_edit_text)).setText("Kos");
        tapRow(customers.getListView(), 0);
        returnResult(order, customers);
        assertEquals("Janez Kos", text(order, R.id.order_purchaser_name_text));
        assertTrue(order.findViewById(R.id.remove_purchaser_button).isShown());
        // Removing the purchaser must clear the name and hide the remove button, which was visible
        // while a purchaser was set.
        order.removePurchaser(null);
        assertEquals("", text(order, R.id.order_purchaser_name_text));
        assertFalse(order.findViewById(R.id.remove_purchaser_button).isShown());

        // A customer can also be picked with the button of that text, not only through the order
        // menu.
        Views.clickText(order, R.string.selectCustomer);
        SearchCustomerActivity again = follow(order, SearchCustomerActivity.class).get();
        ((EditText) again.findViewById(R.id.search_edit_text)).setText("Turist");
        tapRow(again.getListView(), 0);
        returnResult(order, again);
        assertEquals("Turist d.o.o.", text(order, R.id.order_purchaser_name_text));

        order.findViewById(R.id.edit_order_menu_button).performClick();
        choose(app.getString(R.string.enter_discount));
        // enter types into the input dialog and presses OK; the discount then shows as "(-10%)".
        enter("10");
        assertEquals("(-10%)", text(order, R.id.order_discount_text));

        order.findViewById(R.id.edit_order_menu_button).performClick();
        choose(app.getString(R.string.changeServicePoint));
        ServicePointActivity points = follow(order, ServicePointActivity.class).get();
        tap((GridView) points.findViewById(R.id.service_points_grid_view), "Miza 2");
        returnResult(order, points);
        assertEquals("Miza 2", order.getTitle().toString());

        // Tapping a line opens its menu, whose first item must be addOne; adding one turns the
        // soup line into two.
        tapRow(orderLines(order), 0);
        assertEquals(app.getString(R.string.addOne), items(dialog()).get(0));
        choose(app.getString(R.string.addOne));
        assertEquals(List.of("2 x Goveja juha"), lines(order));
        assertEquals("6.30 EUR", text(order, R.id.order_total_text));

        order.saveOrder(null);
        waitUntil(order::isFinishing);
        assertEquals(Long.valueOf(12), backOffice.getOpenOrders().get(0).servicePointId());
        assertEquals("6.30", backOffice.getOpenOrders().get(0).total());
    }

    /** F16: an order picked in the list opens in the editor, gets a line and is saved again. */
    @Test
    public void savedOrderIsOpenedFromTheList() {
        landscapePos();
        LandscapeOrderActivity first = newLandscapeOrder("Miza 1");
        tap(first, "Sladice");
        tap(first, "Sladoled");
        waitUntil(() -> lines(first).size() == 1);
        first.saveOrder(null);
        waitUntil(first::isFinishing);
        // The id is kept to look the same order up in the back office after it is saved again.
        long id = backOffice.getOpenOrders().get(0).id();

        // Back on the POS screen, which reloads its list.
        landscapePosController.pause().resume();
        // The POS screen's list lives in a ListFragment and gets its adapter asynchronously, hence
        // the wait below.
        ListFragment list = (ListFragment) landscapePos.getSupportFragmentManager()
                .findFragmentById(R.id.document_list_fragment);
        waitUntil(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 1);
        tapRow(list.getListView(), 0);
        // The open button is enabled only after a row is selected.
        waitUntil(() -> landscapePos.findViewById(R.id.open_button).isEnabled());
        Views.clickText(landscapePos, R.string.open_order);

        LandscapeOrderActivity order = follow(landscapePos, LandscapeOrderActivity.class).get();
        waitUntil(() -> lines(order).size() == 1);
        tap(order, "Sladice");
        tap(order, "Sladoled");
        // A line added in this session is a new line, even of the same product.
        waitUntil(() -> lines(order).equals(List.of("1 x Sladoled", "1 x Sladoled")));
        order.saveOrder(null);
        waitUntil(order::isFinishing);
        // The second save raises the order's version to 2, and its total covers both ice cream
        // lines.
        assertEquals(2, openOrderInBackOffice(id).version());
        assertEquals("3.00", openOrderInBackOffice(id).total());
    }

    /** F16, F2: in the grid of products and comments, a comment goes to the line added before it. */
    @Test
    public void catalogEntryGridAddsProductAndComment() {
        landscapePos();
        LandscapeOrderActivity order = newLandscapeOrder("Miza 1");
        CatalogEntryFragment entries = new CatalogEntryFragment();
        // commitNow adds the fragment synchronously, so its grid exists before reloadList fills it
        // from the stored category.
        order.getSupportFragmentManager().beginTransaction().add(entries, "entries").commitNow();
        entries.reloadList(app.getTransientStorageManager().getCatalogCategoryStorage().load(2L));

        tap(entries.getGridView(), "Pivo");
        tap(entries.getGridView(), "Brez ledu");
        assertEquals(List.of("1 x Pivo 0.5 l [Brez ledu]"), lines(order));
    }

    /** F16, F5: a line moved to a later course is listed after the lines of the earlier courses. */
    @Test
    public void lineMovedToLaterCourseIsListedAfterOthers() {
        landscapePos();
        LandscapeOrderActivity order = newLandscapeOrder("Miza 1");
        tap(order, "Hrana");
        tap(order, "Juha");
        tap(order, "Malica");
        assertEquals(List.of("1 x Goveja juha", "1 x Dnevna malica"), lines(order));

        tapRow(orderLines(order), 0);
        choose(app.getString(R.string.editCourse));
        // Moving the soup to the "Sladica" course lists it after the lunch, which stays in its
        // earlier course.
        choose("Sladica");
        assertEquals(List.of("1 x Dnevna malica", "1 x Goveja juha"), lines(order));
    }

    /** F15, F16: back on a changed landscape order asks before it drops the changes. */
    @Test
    public void backAsksBeforeDiscarding() {
        landscapePos();
        LandscapeOrderActivity order = newLandscapeOrder("Miza 1");
        tap(order, "Tople");
        tap(order, "Čaj");
        // The tea opens the comment screen; it is followed but left without a comment.
        follow(order, CommentActivity.class);

        // Back on the changed order must ask first; the positive answer drops the changes, so
        // nothing is saved.
        OrderEditScreens.pressBack(order);
        assertEquals(app.getString(R.string.discardOrderChangesMessage), OrderEditScreens.message(dialog()));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(order.isFinishing());
        assertTrue(backOffice.getOpenOrders().isEmpty());
    }
}
