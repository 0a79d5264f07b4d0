package si.quasara.androidpos.activity.order;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import si.quasara.android.commons.gui.GridItem;

/**
 * What a user does on the order screens: taps grid buttons, list rows and dialog items, types
 * into dialogs, swipes.
 */
final class OrderEditScreens {

    private OrderEditScreens() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visible grids under the root, in layout order. */
    static List<GridView> grids(View root) {
        List<GridView> grids = new ArrayList<>();
        collectGrids(root, grids);
        return grids;
    }

    private static void collectGrids(View view, List<GridView> grids) {
        if (view instanceof GridView && view.isShown()) {
            grids.add((GridView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectGrids(group.getChildAt(i), grids);
            }
        }
    }

    /** The main texts of a grid's buttons. */
    static List<String> buttons(GridView grid) {
        List<String> texts = new ArrayList<>();
        Adapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            texts.add(((GridItem) adapter.getItem(i)).getMainText());
        }
        return texts;
    }

    /** The buttons of the only visible grid of the activity. */
    static List<String> buttons(Activity activity) {
        return buttons(grid(activity));
    }

    static GridView grid(Activity activity) {
        idle();
        List<GridView> grids = grids(activity.getWindow().getDecorView());
        if (grids.size() != 1) {
            fail(grids.size() + " grids shown");
        }
        return grids.get(0);
    }

    /** Taps the grid button showing the text. */
    static void tap(GridView grid, String text) {
        Adapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (text.equals(((GridItem) adapter.getItem(i)).getMainText())) {
                grid.performItemClick(adapter.getView(i, null, grid), i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        fail("no button " + text + " in " + buttons(grid));
    }

    /** Taps the button showing the text on the only visible grid of the activity. */
    static void tap(Activity activity, String text) {
        tap(grid(activity), text);
    }

    /** Taps the list row at the position. */
    static void tapRow(ListView list, int position) {
        layOut(list);
        ListAdapter adapter = list.getAdapter();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row != null ? row : adapter.getView(position, null, list), position,
                adapter.getItemId(position));
        idle();
    }

    /** Long-presses a laid-out row of the list, which opens the list's context menu. */
    static void longPressRow(ListView list, int position) {
        layOut(list);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position + " not shown", row);
        list.showContextMenuForChild(row);
        idle();
    }

    static void layOut(View view) {
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** A horizontal swipe over the row of the list, from the left when rightwards. */
    static void swipe(AbsListView list, int position, boolean rightwards) {
        layOut(list);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position + " not shown", row);
        float y = row.getTop() + row.getHeight() / 2f;
        float from = rightwards ? 20 : 400;
        float to = rightwards ? 400 : 20;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int step = 1; step <= 4; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE,
                    from + (to - from) * step / 5, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, to, y, 0));
        idle();
    }

    /** A short touch on the row of the list, as a finger taps it. */
    static void touch(AbsListView list, int position) {
        // A moment after the last touch, so that two taps do not make a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        layOut(list);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position + " not shown", row);
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The back key, pressed and released. */
    static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** The dialog shown last that is still showing, not counting progress dialogs. */
    static AlertDialog dialog() {
        idle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog.isShowing() && dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
                return (AlertDialog) dialog;
            }
        }
        fail("no dialog shown");
        return null;
    }

    static boolean isDialogShown() {
        idle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
                return true;
            }
        }
        return false;
    }

    static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The items of a list dialog (menus, choices). */
    static List<String> items(AlertDialog dialog) {
        ListView list = dialog.getListView();
        assertNotNull("not a list dialog", list);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return items;
    }

    /** Picks the item showing the text in the last shown list dialog. */
    static void choose(String text) {
        AlertDialog dialog = dialog();
        List<String> items = items(dialog);
        int position = items.indexOf(text);
        if (position < 0) {
            fail("no item " + text + " in " + items);
        }
        tapRow(dialog.getListView(), position);
    }

    /** Types the text into the last shown input dialog and presses its OK button. */
    static void enter(String text) {
        AlertDialog dialog = dialog();
        EditText input = editText(dialog.getWindow().getDecorView());
        assertNotNull("no input in the dialog", input);
        input.setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Presses a button (DialogInterface.BUTTON_...) of the last shown dialog. */
    static void press(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = editText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
