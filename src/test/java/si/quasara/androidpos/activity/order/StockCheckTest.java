/*
 * Checks that a stock-managed product is limited by the stock the back office reports: when it is
 * added in the catalog, when a line's quantity is edited, and when the order is saved after
 * another order has taken stock. The OrderEditScreens helpers drive the touches, context-menu
 * choices, number entry and the dialog on screen, while OrderEditSupport opens the screens and
 * gives the order lines as text. The refusal messages show a stock of 5 Tiramisu.
 */
package si.quasara.androidpos.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static si.quasara.androidpos.activity.order.OrderEditScreens.choose;
import static si.quasara.androidpos.activity.order.OrderEditScreens.dialog;
import static si.quasara.androidpos.activity.order.OrderEditScreens.enter;
import static si.quasara.androidpos.activity.order.OrderEditScreens.isDialogShown;
import static si.quasara.androidpos.activity.order.OrderEditScreens.message;
import static si.quasara.androidpos.activity.order.OrderEditScreens.press;
import static si.quasara.androidpos.activity.order.OrderEditScreens.tap;
import static si.quasara.androidpos.activity.order.OrderEditScreens.touch;

import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import si.quasara.androidpos.R;

@RunWith(RobolectricTestRunner.class)
public class StockCheckTest extends OrderEditSupport {

    /**
     * The catalog's quantity field, read as text so that it can be compared with the expected
     * count.
     */
    private static String quantity(CatalogActivity catalog) {
        return ((TextView) catalog.findViewById(R.id.lo_quantity)).getText().toString();
    }

    /** F8: a stock-managed product is added from the catalog only while the stock lasts. */
    @Test
    public void catalogAddsOnlyWhatIsInStock() {
        posScreen("ana", "1234");
        OrderActivity order = newOrder("Miza 1");
        CatalogActivity catalog = follow(order, CatalogActivity.class).get();
        tap(catalog, "Sladice");
        // Each tap adds one unit. Waiting for the shown count after each tap keeps the taps from
        // overlapping; the count goes from 1 to 5, the whole stock.
        for (int i = 1; i <= 5; i++) {
            tap(catalog, "Tiramisu");
            String expected = String.valueOf(i);
            waitUntil(() -> quantity(catalog).equals(expected));
        }
        // A sixth tap would need 6 of the 5 in stock, so a dialog refuses it and the count stays
        // at 5.
        tap(catalog, "Tiramisu");
        waitUntil(OrderEditScreens::isDialogShown);
        assertEquals(app.getString(R.string.inventoryAmountToLow, "5"), message(dialog()));
        assertEquals("5", quantity(catalog));
    }

    /** F8: a line's new quantity and one more are checked against the stock. */
    @Test
    public void lineQuantityIsCheckedAgainstStock() {
        posScreen("ana", "1234");
        OrderActivity order = newOrder("Miza 1");
        addFromCatalog(order, "Sladice", "Tiramisu");

        touch(order.getListView(), 0);
        choose(app.getString(R.string.enter_amount));
        // 6 exceeds the stock of 5: the dialog refuses it and, once dismissed, the line keeps its
        // old quantity of 1.
        enter("6");
        waitUntil(OrderEditScreens::isDialogShown);
        assertEquals(app.getString(R.string.inventoryAmountToLow, "5"), message(dialog()));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("1 x Tiramisu"), lines(order));

        touch(order.getListView(), 0);
        choose(app.getString(R.string.enter_amount));
        // 5 equals the stock, so it is accepted.
        enter("5");
        waitUntil(() -> lines(order).equals(List.of("5 x Tiramisu")));

        touch(order.getListView(), 0);
        // Adding one to 5 would need 6, so it is refused and the line stays at 5.
        choose(app.getString(R.string.addOne));
        waitUntil(OrderEditScreens::isDialogShown);
        assertEquals(List.of("5 x Tiramisu"), lines(order));
    }

    /** F8, F13: stock taken by another order meanwhile makes the save fail; less is then saved. */
    @Test
    public void saveFailsWhenStockWasTakenMeanwhile() {
        posScreen("ana", "1234");
        OrderActivity first = newOrder("Miza 1");
        addFromCatalog(first, "Sladice", "Tiramisu");
        touch(first.getListView(), 0);
        choose(app.getString(R.string.enter_amount));
        enter("4");
        waitUntil(() -> lines(first).equals(List.of("4 x Tiramisu")));

        // Another order saves 3 Tiramisu first, and its back-office total of 14.40 confirms three
        // units at 4.80. That leaves 5 - 3 = 2 in stock while the first order still asks for 4.
        long other = savedOrder("Miza 2", "Sladice", "Tiramisu", "Tiramisu", "Tiramisu");
        assertEquals("14.40", openOrderInBackOffice(other).total());

        // The back office refuses the save and reports the 2 left; the screen stays open so the
        // user can lower the quantity.
        first.saveOrder(null);
        waitUntil(OrderEditScreens::isDialogShown);
        assertEquals("Not enough Tiramisu in stock (2 left)", message(dialog()));
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(first.isFinishing());

        touch(first.getListView(), 0);
        choose(app.getString(R.string.enter_amount));
        enter("2");
        waitUntil(() -> lines(first).equals(List.of("2 x Tiramisu")));
        // With 2 the save succeeds, so both orders are now open in the back office.
        first.saveOrder(null);
        waitUntil(first::isFinishing);
        assertEquals(2, backOffice.getOpenOrders().size());
    }
}
