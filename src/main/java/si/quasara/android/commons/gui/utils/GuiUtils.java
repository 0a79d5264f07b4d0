package si.quasara.android.commons.gui.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Small helpers for dialogs and views.
 */
public class GuiUtils {

    /**
     * Dismisses a dialog that may outlive its screen, for example from a background task's
     * completion. A null dialog, one that is not showing, or one whose activity is finishing or
     * destroyed is left alone, since dismissing it then would throw.
     */
    public static void dismissAlertDialogIfSafe(AlertDialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        Activity activity = getActivity(dialog.getContext());
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            // The window was already detached from the window manager.
        }
    }

    private static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
