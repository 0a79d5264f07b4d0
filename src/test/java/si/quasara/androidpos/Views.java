/*
 * Finds text views by walking the view tree from a root in depth-first order, parent before
 * children, and either taps the first visible one whose text matches or lists the non-empty
 * visible texts. Both public entry points share the same walk, so "layout order" means that
 * pre-order.
 */
package si.quasara.androidpos;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds views as a user sees them: by the text they show.
 */
public final class Views {

    private Views() {
    }

    public static void clickText(Activity activity, int stringId) {
        // Searching from the decor view also covers the action bar and everything else in the
        // activity's window.
        clickText(activity.getWindow().getDecorView(), activity.getString(stringId));
    }

    public static void clickText(View root, String text) {
        for (TextView view : textViews(root)) {
            // isShown is false if the view or any ancestor is hidden. contentEquals compares the
            // characters of any CharSequence, so styled text still matches.
            if (view.isShown() && text.contentEquals(view.getText())) {
                // Only the first match in pre-order is clicked, even if several views show the
                // same text.
                view.performClick();
                return;
            }
        }
        fail("no visible view shows " + text);
    }

    /**
     * The texts of the visible text views, in layout order.
     */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : textViews(root)) {
            // Empty texts are skipped, so blank labels do not appear in the list.
            if (view.isShown() && view.getText().length() > 0) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    private static List<TextView> textViews(View root) {
        List<TextView> views = new ArrayList<>();
        collect(root, views);
        return views;
    }

    private static void collect(View view, List<TextView> views) {
        if (view instanceof TextView) {
            views.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), views);
            }
        }
    }
}
