package si.quasara.android.commons.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

/**
 * Base of the library's alert dialogs. A subclass supplies the builder with its buttons and
 * content; this class adds the title and message, shows the dialog and reports its dismissal.
 */
public abstract class AbstractDialog {

    private final String title;
    private final String content;

    /**
     * Either text may be null, in which case the dialog has no title or no message.
     */
    public AbstractDialog(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public void show(Context context) {
        AlertDialog.Builder builder = getDialogBuilder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        if (content != null) {
            builder.setMessage(content);
        }
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AbstractDialog.this.onDismiss();
            }
        });

        AlertDialog dialog = builder.create();
        if (bringUpKeyboard()) {
            // Set before show, so the soft keyboard opens together with the dialog.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        dialog.show();
        performAfterDialogShown(dialog);
    }

    protected abstract AlertDialog.Builder getDialogBuilder(Context context);

    /**
     * Runs right after show, when the dialog's buttons exist. Nothing by default.
     */
    protected void performAfterDialogShown(AlertDialog dialog) {
    }

    /**
     * Whether the soft keyboard opens with the dialog. Off by default.
     */
    boolean bringUpKeyboard() {
        return false;
    }

    /**
     * Runs whenever the dialog goes away, by a button, by cancelling or by dismiss.
     */
    protected abstract void onDismiss();
}
