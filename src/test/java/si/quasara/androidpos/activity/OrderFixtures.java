package si.quasara.androidpos.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static si.quasara.androidpos.PosTestSupport.waitUntil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicLong;

import si.quasara.android.commons.gui.GridItem;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.Views;
import si.quasara.androidpos.data.Order;
import si.quasara.androidpos.data.OrderLine;
import si.quasara.androidpos.data.User;
import si.quasara.androidpos.data.db.TransientStorageManager;
import si.quasara.androidpos.fragment.OrderSaver;

/**
 * Orders to work on, saved as the app saves them (OrderSaver, POST /order/save), and the few
 * gestures the order lists need: a tap on a row, a long press and a pick from the context menu.
 */
final class OrderFixtures {

    private OrderFixtures() {
    }

    /**
     * Saves a new order of the signed-in user at the service point (null for none) with the
     * given product ids and quantities, alternating, e.g. (101L, 2, 113L, 1).
     */
    static long saveOrder(Activity activity, Long servicePointId, Object... productsAndQuantities) {
        return saveOrderFor(null, activity, servicePointId, productsAndQuantities);
    }

    /** The same, with the customer of the given id (null for none) as the purchaser. */
    static long saveOrderFor(Long customerId, Activity activity, Long servicePointId, Object... productsAndQuantities) {
        TransientStorageManager storage = PosApplication.getInstance().getTransientStorageManager();
        Order order = new Order();
        if (customerId != null) {
            order.setPurchaser(storage.getCustomerEntityManager().load(customerId));
        }
        if (servicePointId != null) {
            order.setServicePoint(storage.getServicePointEntityManager().load(servicePointId));
        }
        for (int i = 0; i < productsAndQuantities.length; i += 2) {
            order.getOrderLines().add(new OrderLine(new BigDecimal(productsAndQuantities[i + 1].toString()),
                    storage.getCatalogProductStorage().load((Long) productsAndQuantities[i])));
        }
        return save(activity, order);
    }

    /** Saves the order as the order screen does; returns its id. */
    static long save(Activity activity, Order order) {
        AtomicLong saved = new AtomicLong();
        new OrderSaver(activity).save(order, new OrderSaver.OrderSaveActionCallback() {
            @Override
            public void onSaveSuccessful(Long orderId) {
                saved.set(orderId);
            }

            @Override
            public void onRequestAlreadyProcessed() {
                fail("saved twice");
            }
        });
        waitUntil(() -> saved.get() != 0);
        return saved.get();
    }

    /** Saves an order as another user, as that user's device would, then signs the first back in. */
    static long saveOrderAs(String username, Activity activity, Long servicePointId, Object... productsAndQuantities) {
        PosApplication app = PosApplication.getInstance();
        User signedIn = app.getSignedInUser();
        for (User user : app.getTransientStorageManager().getUserEntityManager().findAll()) {
            if (user.getUsername().equals(username)) {
                app.setSignedInUser(user);
            }
        }
        try {
            return saveOrder(activity, servicePointId, productsAndQuantities);
        } finally {
            app.setSignedInUser(signedIn);
        }
    }

    /** Waits until the activity has asked to start the given one (after background work). */
    static void waitUntilStarted(Activity from, Class<? extends Activity> started) {
        waitUntil(() -> {
            Intent intent = shadowOf(from).peekNextStartedActivity();
            return intent != null && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(started.getName());
        });
    }

    /** The row of the list that shows the given text, laid out as the user sees it. */
    static int rowShowing(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Views.visibleTexts(list.getChildAt(i)).contains(text)) {
                return list.getFirstVisiblePosition() + i;
            }
        }
        fail("no row shows " + text);
        return -1;
    }

    static void tapRow(ListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    /** Long-presses the row and picks the context-menu item with the given title. */
    static void contextMenu(ListView list, int position, String title) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        row.performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no context menu", dialog);
        pickItem((AlertDialog) dialog, title);
    }

    /** Taps the button of a PosGridView (service points, sales codes, payment methods) with that caption. */
    static void tapGridItem(GridView grid, String caption) {
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (caption.equals(((GridItem) adapter.getItem(i)).getMainText())) {
                View button = grid.getChildAt(i - grid.getFirstVisiblePosition());
                grid.performItemClick(button != null ? button : adapter.getView(i, null, grid), i, adapter.getItemId(i));
                return;
            }
        }
        fail("no button " + caption);
    }

    /** Waits until the dialog with the given title is shown and returns it. */
    static AlertDialog waitForDialog(String title) {
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && title.contentEquals(String.valueOf(shadowOf(ShadowDialog.getLatestDialog()).getTitle())));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The view a dialog was built with (AlertDialog.Builder.setView). */
    @SuppressWarnings("unchecked")
    static <V extends View> V dialogView(AlertDialog dialog) {
        return (V) ((ShadowAlertDialog) Shadow.extract(dialog)).getView();
    }

    /** Clicks the item with the given text in an item-list dialog (a context menu, an options list). */
    static void pickItem(AlertDialog dialog, String title) {
        ListView items = dialog.getListView();
        ListAdapter adapter = items.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (title.contentEquals(String.valueOf(adapter.getItem(i)))) {
                items.performItemClick(adapter.getView(i, null, items), i, adapter.getItemId(i));
                return;
            }
        }
        fail("no item " + title);
    }
}
