package si.quasara.android.commons.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import si.quasara.android.commons.R;

/**
 * Message with a single OK button. The listener, if any, runs when the message is acknowledged:
 * by OK, or, unless the dialog is modal, by cancelling it with Back or a touch outside.
 */
public class OkDialog extends AbstractDialog {

    private final boolean modal;
    private final DialogInterface.OnClickListener listener;

    public OkDialog(String title, String message) {
        this(title, message, false, null);
    }

    public OkDialog(String title, String message, DialogInterface.OnClickListener listener) {
        this(title, message, false, listener);
    }

    /**
     * @param modal when true the dialog can only be closed with its OK button
     */
    public OkDialog(String title, String message, boolean modal, DialogInterface.OnClickListener listener) {
        super(title, message);
        this.modal = modal;
        this.listener = listener;
    }

    @Override
    protected AlertDialog.Builder getDialogBuilder(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(!modal);
        builder.setPositiveButton(R.string.ok, listener);
        if (listener != null) {
            // Cancelling acknowledges the message too, so the caller's flow always goes on.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });
        }
        return builder;
    }

    @Override
    protected void onDismiss() {
        // nothing to do
    }
}
