package si.quasara.android.commons.gui;

import android.content.DialogInterface;

import si.quasara.android.commons.R;

/**
 * Offers to go ahead (OK, BUTTON_POSITIVE) or to skip the step (BUTTON_NEGATIVE, also reported
 * when the dialog is cancelled).
 */
public class OkSkipDialog extends ConfirmationDialog {

    public OkSkipDialog(String title, String message, DialogInterface.OnClickListener listener) {
        super(title, message, listener);
    }

    @Override
    protected int getPositiveButtonTextId() {
        return R.string.ok;
    }

    @Override
    protected int getNegativeButtonTextId() {
        // There is no separate "skip" text; skipping is offered as cancelling the step.
        return R.string.cancel;
    }
}
