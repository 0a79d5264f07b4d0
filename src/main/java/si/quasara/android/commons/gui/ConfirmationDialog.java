package si.quasara.android.commons.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import si.quasara.android.commons.R;

/**
 * Yes/no question. The listener gets BUTTON_POSITIVE for yes and BUTTON_NEGATIVE for no; a
 * cancelled dialog (Back or a touch outside) also reports BUTTON_NEGATIVE.
 */
public class ConfirmationDialog extends AbstractDialog {

    private final boolean cancelable;
    private final DialogInterface.OnClickListener listener;

    public ConfirmationDialog(String title, String message, DialogInterface.OnClickListener listener) {
        this(title, message, true, listener);
    }

    /**
     * @param cancelable when false the user has to answer with one of the buttons
     */
    public ConfirmationDialog(String title, String message, boolean cancelable,
                              DialogInterface.OnClickListener listener) {
        super(title, message);
        this.cancelable = cancelable;
        this.listener = listener;
    }

    @Override
    protected AlertDialog.Builder getDialogBuilder(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(cancelable);
        builder.setPositiveButton(getPositiveButtonTextId(), listener);
        builder.setNegativeButton(getNegativeButtonTextId(), listener);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            }
        });
        return builder;
    }

    protected int getPositiveButtonTextId() {
        return R.string.yes;
    }

    protected int getNegativeButtonTextId() {
        return R.string.no;
    }

    @Override
    protected void onDismiss() {
        // nothing to do
    }
}
