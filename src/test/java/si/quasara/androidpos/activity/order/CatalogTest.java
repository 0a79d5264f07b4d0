/*
 * Checks the catalog screen reached from a new order's editor: categories, shortcuts, product
 * search, comments, prices and quantities asked at sale, and the menu that changes the last added
 * line. Tests sign in with OrderEditSupport helpers, open a new order at "Miza 1", follow into
 * CatalogActivity and drive it with the OrderEditScreens static helpers. Where lines or totals of
 * the order are checked, the catalog is finished and its result returned to the order editor
 * first. The catalog field is shared with strip(), so a test sets it before reading the last-line
 * strip. Some tests call seedWith with pairs of seed text, an old row and the one that replaces
 * it, before the screens open.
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
import static si.quasara.androidpos.activity.order.OrderEditScreens.items;
import static si.quasara.androidpos.activity.order.OrderEditScreens.message;
import static si.quasara.androidpos.activity.order.OrderEditScreens.press;
import static si.quasara.androidpos.activity.order.OrderEditScreens.tap;
import static si.quasara.androidpos.activity.order.OrderEditScreens.tapRow;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import si.quasara.androidpos.R;
import si.quasara.androidpos.Views;
import si.quasara.androidpos.data.Order;
import si.quasara.androidpos.data.OrderLine;
import si.quasara.androidpos.data.catalog.CatalogProduct;
import si.quasara.androidpos.fragment.OrderSaver;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest extends OrderEditSupport {

    /**
     * Catalog screen of the current test, read by strip().
     */
    private CatalogActivity catalog;

    private CatalogActivity catalogOfNewOrder() {
        posScreen("ana", "1234");
        OrderActivity order = newOrder("Miza 1");
        catalog = follow(order, CatalogActivity.class).get();
        return catalog;
    }

    /**
     * Reads the text of a view in the catalog's strip for the last added line, such as its name,
     * quantity, comment or discount.
     */
    private String strip(int id) {
        return ((TextView) catalog.findViewById(id)).getText().toString();
    }

    /** F7: categories, shortcuts (one of them a category) and the product search all add lines. */
    @Test
    public void categoriesShortcutsAndSearch() {
        OrderActivity order;
        posScreen("ana", "1234");
        order = newOrder("Miza 1");
        catalog = follow(order, CatalogActivity.class).get();
        // The catalog opens on its categories.
        assertEquals(List.of("Pijače", "Tople", "Hrana", "Sladice"), buttons(catalog));

        Views.clickText(catalog, R.string.shortcuts);
        // One shortcut, "Sladice", is a category: tapping it lists its products instead of adding
        // a line.
        assertEquals(List.of("Espresso", "Kava mleko", "Pivo", "Malica", "Sladice"), buttons(catalog));
        tap(catalog, "Pivo");
        tap(catalog, "Sladice");
        assertEquals(List.of("Tiramisu", "Sladoled"), buttons(catalog));
        // The last line is recorded before the tap so the wait below can see the ice cream arrive.
        String before = lastLine(catalog);
        tap(catalog, "Sladoled");
        // Ice cream is stock-managed: it is added once the stock check has answered.
        waitUntil(() -> !lastLine(catalog).equals(before));

        Views.clickText(catalog, R.string.categories);
        assertEquals(List.of("Pijače", "Tople", "Hrana", "Sladice"), buttons(catalog));

        Views.clickText(catalog, R.string.search);
        SearchProductActivity search = follow(catalog, SearchProductActivity.class).get();
        EditText term = search.findViewById(R.id.search_edit_text);
        term.setText("v");
        // A one-letter term lists nothing here, while "vod" matches two products.
        assertEquals(0, search.getListAdapter().getCount());
        term.setText("vod");
        assertEquals(2, search.getListAdapter().getCount());
        // The order of the two matches is not fixed, so the row is picked by its name.
        int water = ((CatalogProduct) search.getListAdapter().getItem(0)).getName().startsWith("Mineralna") ? 0 : 1;
        tapRow(search.getListView(), water);
        returnResult(catalog, search);
        assertEquals("Mineralna voda 0.25 l", strip(R.id.lo_product_name));

        // finish is a click handler, called here without a view.
        catalog.finish(null);
        returnResult(order, catalog);
        // Lines are kept in the order of their courses; ice cream is a dessert.
        assertEquals(List.of("1 x Pivo 0.5 l", "1 x Mineralna voda 0.25 l", "1 x Sladoled"), lines(order));
    }

    /** F7: a search row reused for an active product after an inactive one is not struck through. */
    @Test
    public void searchStrikesThroughOnlyInactiveProducts() throws Exception {
        // The first pair turns showInactiveProducts on; the second rewrites the row of product 114
        // so its last field is false, giving the search one inactive match.
        seedWith("showInactiveProducts,false", "showInactiveProducts,true",
                "114,Kozarec vode,Voda,,2,,kos,false,false,-1,0,true", "114,Kozarec vode,Voda,,2,,kos,false,false,-1,0,false");
        catalogOfNewOrder();
        Views.clickText(catalog, R.string.search);
        SearchProductActivity search = follow(catalog, SearchProductActivity.class).get();
        ((EditText) search.findViewById(R.id.search_edit_text)).setText("vod");
        ListAdapter results = search.getListAdapter();
        // Index of the inactive result, whichever of the two rows it is.
        int inactive = ((CatalogProduct) results.getItem(0)).isActive() ? 1 : 0;

        // The inactive row is built first and its view then reused for the active product, so a
        // strike-through left over from the reuse would show.
        View row = results.getView(inactive, null, search.getListView());
        TextView name = results.getView(1 - inactive, row, search.getListView()).findViewById(R.id.search_row_product_name);
        assertEquals("Mineralna voda 0.25 l", name.getText().toString());
        assertEquals(0, name.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /** F2: a product that asks for its comments opens the comment screen right after it is added. */
    @Test
    public void productWithCommentsAsksForThem() {
        catalogOfNewOrder();
        tap(catalog, "Hrana");
        tap(catalog, "Zrezek");
        CommentActivity comments = follow(catalog, CommentActivity.class).get();
        // Only the first two comment buttons are checked.
        assertEquals(List.of("s krompirjem", "z rižem"), buttons(comments).subList(0, 2));
        tap(comments, "z rižem");
        comments.finishCommentEdit(null);
        returnResult(catalog, comments);
        assertEquals("Dunajski zrezek", strip(R.id.lo_product_name));
        assertEquals("z rižem", strip(R.id.lo_comment));
    }

    /** F2: a catalog comment goes to the last added line, and needs one. */
    @Test
    public void catalogCommentNeedsAProductFirst() {
        catalogOfNewOrder();
        tap(catalog, "Pijače");
        tap(catalog, "Brez ledu");
        // A comment with no line yet is refused with selectProductFirst, dismissed with the
        // positive button.
        assertEquals(app.getString(R.string.selectProductFirst), message(dialog()));
        press(DialogInterface.BUTTON_POSITIVE);

        tap(catalog, "Pivo");
        tap(catalog, "Brez ledu");
        tap(catalog, "Z limono");
        // Two comments on one line are joined with ", ".
        assertEquals("Brez ledu, Z limono", strip(R.id.lo_comment));
    }

    /** F2: an open-price product asks for its price, a product sold by measure for its quantity. */
    @Test
    public void priceAndQuantityAreAskedAtSale() {
        posScreen("ana", "1234");
        OrderActivity order = newOrder("Miza 1");
        catalog = follow(order, CatalogActivity.class).get();
        tap(catalog, "Hrana");
        tap(catalog, "Razno");
        assertEquals(app.getString(R.string.set_price), shadowOf(dialog()).getTitle().toString());
        // The price is entered with a decimal comma.
        enter("4,50");
        assertEquals("Razno", strip(R.id.lo_product_name));

        Views.clickText(catalog, R.string.categories);
        tap(catalog, "Pijače");
        tap(catalog, "Vino");
        enter("0,5");
        // The wine line appears only after the quantity is entered, so the strip is polled.
        waitUntil(() -> strip(R.id.lo_product_name).equals("Domače vino"));
        assertEquals("0,5", strip(R.id.lo_quantity));

        catalog.finish(null);
        returnResult(order, catalog);
        // 4.50 for the open-price product plus 6.00 for the half unit of wine.
        assertEquals("10.50 EUR", total(order));
        order.saveOrder(null);
        waitUntil(order::isFinishing);
        // The back office receives the same total once the save finishes.
        assertEquals("10.50", backOffice.getOpenOrders().get(0).total());
    }

    /** F3: the last line is changed from the catalog: one more, quantity, discount, comment, delete. */
    @Test
    public void lastLineIsAltered() {
        posScreen("ana", "1234");
        OrderActivity order = newOrder("Miza 1");
        catalog = follow(order, CatalogActivity.class).get();
        // The alter button is disabled until the order has a line.
        assertFalse(catalog.findViewById(R.id.lo_alter_button).isEnabled());
        tap(catalog, "Tople");
        tap(catalog, "Kava mleko");
        assertTrue(catalog.findViewById(R.id.lo_alter_button).isEnabled());

        catalog.alterLastLine(null);
        assertEquals(List.of(app.getString(R.string.alterComment), app.getString(R.string.editCourse),
                app.getString(R.string.addOne), app.getString(R.string.enter_amount),
                app.getString(R.string.enter_discount), app.getString(R.string.delete)), items(dialog()));
        choose(app.getString(R.string.addOne));
        // addOne raises the quantity from 1 to 2.
        assertEquals("2", strip(R.id.lo_quantity));

        catalog.alterLastLine(null);
        choose(app.getString(R.string.enter_amount));
        // Entering an amount replaces the quantity, giving 3, not 2 + 3.
        enter("3");
        assertEquals("3", strip(R.id.lo_quantity));

        catalog.alterLastLine(null);
        choose(app.getString(R.string.enter_discount));
        enter("10");
        // A 10% discount is shown as "(- 10%)".
        assertEquals("(- 10%)", strip(R.id.lo_discount));

        catalog.alterLastLine(null);
        choose(app.getString(R.string.alterComment));
        CommentActivity comments = follow(catalog, CommentActivity.class).get();
        tap(comments, "Za s seboj");
        comments.finishCommentEdit(null);
        returnResult(catalog, comments);
        assertEquals("Za s seboj", strip(R.id.lo_comment));

        // The tea opens the comment screen, which is finished with no comment chosen.
        tap(catalog, "Čaj");
        CommentActivity teas = follow(catalog, CommentActivity.class).get();
        teas.finishCommentEdit(null);
        returnResult(catalog, teas);
        catalog.alterLastLine(null);
        choose(app.getString(R.string.delete));
        // After the tea is deleted the strip is empty and altering is disabled, even though the
        // coffee line remains.
        assertEquals("", strip(R.id.lo_product_name));
        assertFalse(catalog.findViewById(R.id.lo_alter_button).isEnabled());

        catalog.finish(null);
        returnResult(order, catalog);
        assertEquals(List.of("3 x Kava z mlekom [Za s seboj]"), lines(order));
        // Three coffees at 1.90 make 5.70, less 10% gives 5.13.
        assertEquals("5.13 EUR", total(order));
    }

    /** F7: with the back button shown, one button switches modes, "<<" returns, and the mode is kept. */
    @Test
    public void backButtonAndModeSwitch() {
        // The back button is hidden by default; showing it changes the mode buttons.
        setPreference("HIDE_CATALOG_BACK_BUTTON", false);
        posScreen("ana", "1234");
        OrderActivity order = newOrder("Miza 1");
        catalog = follow(order, CatalogActivity.class).get();
        // In category mode only the shortcuts switch is shown; the two swap in shortcut mode.
        assertFalse(catalog.findViewById(R.id.catalogButton).isShown());
        assertTrue(catalog.findViewById(R.id.shortcutsButton).isShown());

        tap(catalog, "Tople");
        // "<<" heads a category's products and leads back to the category list.
        assertEquals(List.of("<<", "Espresso", "Kava mleko", "Čaj"), buttons(catalog));
        tap(catalog, "<<");
        assertEquals(List.of("Pijače", "Tople", "Hrana", "Sladice"), buttons(catalog));

        Views.clickText(catalog, R.string.shortcuts);
        assertTrue(catalog.findViewById(R.id.catalogButton).isShown());
        assertFalse(catalog.findViewById(R.id.shortcutsButton).isShown());
        catalog.finish(null);
        returnResult(order, catalog);

        order.addLine(null);
        CatalogActivity next = follow(order, CatalogActivity.class).get();
        // A new catalog opens in the shortcut mode that was left last.
        assertEquals(List.of("Espresso", "Kava mleko", "Pivo", "Malica", "Sladice"), buttons(next));
    }

    /** F7: the products of a category the back office does not send load, in the default colour. */
    @Test
    public void productsOfAnUnsentCategoryLoad() throws Exception {
        // Removing category 4 from the seed leaves its products without a sent category.
        seedWith("4,Hrana,Hrana,#8BC34A,1,2,true\n", "");
        catalogOfNewOrder();
        assertEquals(List.of("Pijače", "Tople", "Sladice"), buttons(catalog));
        // Product 121 still loads, in Color.GRAY.
        assertEquals(Color.GRAY, app.getTransientStorageManager().getCatalogProductStorage().load(121L).getDisplayColorRgb());
    }

    /** F7: a long order in mixed courses, as the back office lists it, is sorted by course on an added line. */
    @Test
    public void longOrderIsSortedByCourse() {
        posScreen("ana", "1234");
        Order saved = new Order();
        // 32 lines alternating products 122 and 121, as the back office would list a long order.
        for (int i = 0; i < 32; i++) {
            saved.getOrderLines().add(new OrderLine(BigDecimal.ONE,
                    app.getTransientStorageManager().getCatalogProductStorage().load(i % 2 == 0 ? 122L : 121L)));
        }
        // OrderSaver saves the order directly; the callbacks are empty, so the test waits on the
        // back office instead.
        new OrderSaver(pos).save(saved, new OrderSaver.OrderSaveActionCallback() {
            @Override
            public void onSaveSuccessful(Long orderId) {
            }

            @Override
            public void onRequestAlreadyProcessed() {
            }
        });
        waitUntil(() -> !backOffice.getOpenOrders().isEmpty());
        OrderActivity order = openOrder(backOffice.getOpenOrders().get(0).id());
        order.addLine(null);
        // Adding one line sorts the whole order: the 16 lines of 122 come before the 16 of 121,
        // then the new line.
        addFromCatalog(order, "Hrana", "Malica");

        List<String> sorted = new ArrayList<>(Collections.nCopies(16, "1 x Goveja juha"));
        sorted.addAll(Collections.nCopies(16, "1 x Dunajski zrezek"));
        sorted.add("1 x Dnevna malica");
        assertEquals(sorted, lines(order));
    }

    /** F7: categories of the same order number are listed by name. */
    @Test
    public void categoriesOfTheSameOrderGoByName() throws Exception {
        // Pijače's second number changes from 1 to 2; the expected buttons move it from first to
        // third place.
        seedWith("2,Pijače,Pijače,#03A9F4,1,1,true", "2,Pijače,Pijače,#03A9F4,1,2,true");
        catalogOfNewOrder();
        assertEquals(List.of("Tople", "Hrana", "Pijače", "Sladice"), buttons(catalog));
    }

    /** F7: a shortcut to a catalog comment puts the comment on the last line. */
    @Test
    public void commentShortcutCommentsTheLastLine() throws Exception {
        String sweets = "1,Hitri izbor,5,Sladice,5,CATALOG_ENTRY,#E91E63,1,1,true";
        // A second shortcut row is added whose entry is the "Brez ledu" comment.
        seedWith(sweets, sweets + "\n1,Hitri izbor,6,Brez ledu,901,CATALOG_ENTRY,,2,1,true");
        catalogOfNewOrder();
        Views.clickText(catalog, R.string.shortcuts);
        tap(catalog, "Pivo");
        tap(catalog, "Brez ledu");
        // The comment shortcut comments the beer line instead of adding a line.
        assertEquals("Brez ledu", strip(R.id.lo_comment));
    }
}
