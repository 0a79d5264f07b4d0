/*
 * Robolectric tests for the per-line menu and swipes on the order screen. They cover adding one,
 * setting a quantity, a discount, a split, a delete, a course move and a comment. They also check
 * that a user without the right to alter lines cannot change saved lines, and that a preference
 * makes a right swipe raise the quantity instead of adding a line. Results are read through
 * lines(order), which skips deleted lines, and are checked in the totals, the back office's open
 * orders and the kitchen tickets. Each test signs in through posScreen first; setPreference runs
 * before it.
 */
package si.quasara.androidpos.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static si.quasara.androidpos.activity.order.OrderEditScreens.buttons;
import static si.quasara.androidpos.activity.order.OrderEditScreens.choose;
import static si.quasara.androidpos.activity.order.OrderEditScreens.dialog;
import static si.quasara.androidpos.activity.order.OrderEditScreens.enter;
import static si.quasara.androidpos.activity.order.OrderEditScreens.isDialogShown;
import static si.quasara.androidpos.activity.order.OrderEditScreens.items;
import static si.quasara.androidpos.activity.order.OrderEditScreens.longPressRow;
import static si.quasara.androidpos.activity.order.OrderEditScreens.swipe;
import static si.quasara.androidpos.activity.order.OrderEditScreens.tap;
import static si.quasara.androidpos.activity.order.OrderEditScreens.touch;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import si.quasara.androidpos.R;

@RunWith(RobolectricTestRunner.class)
public class OrderLineMenuTest extends OrderEditSupport {

    /**
     * Shorthand for the app's strings, used to match the labels of menu items.
     */
    private String text(int id) {
        return app.getString(id);
    }

    /** F4: a tap on a line opens its menu: add one, quantity, discount, split, delete. */
    @Test
    public void lineMenuChangesTheLine() {
        posScreen("ana", "1234");
        OrderActivity order = newOrder("Miza 1");
        addFromCatalog(order, "Tople", "Espresso");

        touch(order.getListView(), 0);
        // A new line's menu lists these seven items, in this order.
        assertEquals(List.of(text(R.string.addOne), text(R.string.editCourse), text(R.string.alterComment),
                text(R.string.enter_amount), text(R.string.enter_discount), text(R.string.splitLine),
                text(R.string.delete)), items(dialog()));
        choose(text(R.string.addOne));
        assertEquals(List.of("2 x Espresso"), lines(order));

        touch(order.getListView(), 0);
        choose(text(R.string.enter_amount));
        enter("4");
        // The amount entered replaces the quantity instead of adding to it: 2 becomes 4.
        assertEquals(List.of("4 x Espresso"), lines(order));

        touch(order.getListView(), 0);
        choose(text(R.string.enter_discount));
        enter("10");
        // 4 × 1.60 = 6.40, and 10 % off gives 5.76.
        assertEquals("5.76 EUR", total(order));

        touch(order.getListView(), 0);
        choose(text(R.string.splitLine));
        assertEquals(List.of("1 x Espresso", "1 x Espresso", "1 x Espresso", "1 x Espresso"), lines(order));
        // 6.24 = 1.44 + 3 × 1.60: after the split one line keeps the 10 % and the other three are
        // at full price.
        assertEquals("6.24 EUR", total(order));

        touch(order.getListView(), 3);
        choose(text(R.string.delete));
        assertEquals(3, lines(order).size());
        // 6.24 − 1.60 = 4.64, so the deleted row 3 was one of the full-price lines.
        assertEquals("4.64 EUR", total(order));

        order.saveOrder(null);
        waitUntil(order::isFinishing);
        assertEquals("4.64", backOffice.getOpenOrders().get(0).total());
        // The back office counts three lines; the deleted one does not show.
        assertEquals(3, backOffice.getOpenOrders().get(0).lineCount());
    }

    /** F4: a line moved to a later course is sorted after the others and waits for that course. */
    @Test
    public void lineMovesToAnotherCourse() {
        posScreen("ana", "1234");
        OrderActivity order = newOrder("Miza 1");
        addFromCatalog(order, "Tople", "Espresso");
        order.addLine(null);
        addFromCatalog(order, "Hrana", "Juha");
        assertEquals(List.of("1 x Espresso", "1 x Goveja juha"), lines(order));

        // The long press is on the Espresso row, before the lines are re-sorted.
        longPressRow(order.getListView(), 0);
        choose(text(R.string.editCourse));
        assertEquals(List.of("Predjed", "Glavna jed", "Sladica"), items(dialog()));
        choose("Sladica");
        // The line moved to Sladica now sorts after the soup.
        assertEquals(List.of("1 x Goveja juha", "1 x Espresso"), lines(order));

        order.saveOrder(null);
        waitUntil(order::isFinishing);
        // Only the soup reaches the kitchen; the Espresso waits for the Sladica course.
        assertEquals(List.of("Miza 1\nN1001\n1 x Goveja juha\n"), kitchenTickets());
    }

    /** F4, F6: the comment screen offers the product's and the stored comments, free text and the quantity. */
    @Test
    public void lineCommentAndQuantity() {
        posScreen("ana", "1234");
        OrderActivity order = newOrder("Miza 1");
        addFromCatalog(order, "Tople", "Espresso");

        touch(order.getListView(), 0);
        choose(text(R.string.alterComment));
        CommentActivity comments = follow(order, CommentActivity.class).get();
        assertEquals("Espresso", ((TextView) comments.findViewById(R.id.cp_product_name)).getText().toString());
        assertEquals(List.of("z mlekom", "brez sladkorja", "Alergija na oreščke", "Gost čaka na račun", "Za s seboj"),
                buttons(comments));
        tap(comments, "z mlekom");
        tap(comments, "Za s seboj");
        TextView comment = comments.findViewById(R.id.cp_comment);
        // Tapped comments are joined with ", ".
        assertEquals("z mlekom, Za s seboj", comment.getText().toString());

        comments.writeComment(null);
        // The written text replaces the comments tapped before it.
        enter("z mlekom, vroče");
        assertEquals("z mlekom, vroče", comment.getText().toString());
        comments.increaseQuantity(null);
        comments.increaseQuantity(null);
        comments.decreaseQuantity(null);
        // 1 + 1 + 1 − 1 = 2.
        assertEquals("2", ((TextView) comments.findViewById(R.id.cp_quantity)).getText().toString());
        comments.finishCommentEdit(null);
        returnResult(order, comments);
        // lines() wraps the comment in square brackets, while the kitchen ticket below puts it in
        // parentheses.
        assertEquals(List.of("2 x Espresso [z mlekom, vroče]"), lines(order));

        order.saveOrder(null);
        waitUntil(order::isFinishing);
        assertEquals(List.of("Miza 1\nN1001\n2 x Espresso (z mlekom, vroče)\n"), kitchenTickets());
    }

    /** F4: a saved line offers no menu to a user without the right to alter lines. */
    @Test
    public void savedLineHasNoMenuWithoutTheRight() {
        // petra lacks the right to alter saved lines.
        posScreen("petra", "2222");
        long id = savedOrder("Miza 1", "Tople", "Espresso");
        OrderActivity order = openOrder(id);

        touch(order.getListView(), 0);
        // The touch opens no dialog at all.
        assertFalse(isDialogShown());
    }

    /** F5: a swipe to the right adds a line of the same product, one to the left takes one off. */
    @Test
    public void swipesAddAndTakeOff() {
        posScreen("ana", "1234");
        OrderActivity order = newOrder("Miza 1");
        addFromCatalog(order, "Tople", "Kava mleko");

        swipe(order.getListView(), 0, true);
        // A right swipe adds a new line of one instead of raising row 0.
        assertEquals(List.of("1 x Kava z mlekom", "1 x Kava z mlekom"), lines(order));
        swipe(order.getListView(), 0, false);
        // A left swipe takes one off row 0, which stays listed at 0; the 1.90 total is the
        // remaining line alone.
        assertEquals(List.of("0 x Kava z mlekom", "1 x Kava z mlekom"), lines(order));
        assertEquals("1.90 EUR", total(order));
    }

    /** F5: with new lines on swipe turned off, a swipe to the right adds one to the same line. */
    @Test
    public void swipeAddsToTheSameLineWhenSet() {
        // The preference is set before sign-in, so the order screen reads it when it opens.
        setPreference("AND_NEW_LINE_ON_SWIPE_RIGHT", false);
        posScreen("ana", "1234");
        OrderActivity order = newOrder("Miza 1");
        addFromCatalog(order, "Tople", "Kava mleko");

        swipe(order.getListView(), 0, true);
        assertEquals(List.of("2 x Kava z mlekom"), lines(order));
    }

    /** F5: a saved line is not reduced by a swipe of a user without the right to alter lines. */
    @Test
    public void swipeDoesNotReduceSavedLineWithoutTheRight() {
        posScreen("petra", "2222");
        long id = savedOrder("Miza 1", "Tople", "Espresso");
        OrderActivity order = openOrder(id);

        swipe(order.getListView(), 0, false);
        // The quantity is unchanged by the swipe.
        assertEquals(List.of("1 x Espresso"), lines(order));
    }
}
