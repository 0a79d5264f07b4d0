/*
 * Adds a neutral button to the countdown dialog that lets the user ask to lift a block. Pressing
 * the button opens a number-entry dialog whose message includes the unblock request code. Whatever
 * the user submits there goes to the supplied callback.
 */
package si.quasara.android.commons.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import si.quasara.android.commons.R;

public class ApplicationBlockDialog extends CountdownTimerDialog {

    private final String unblockRequestCode;
    private EditTextDialog.EditorCallback unblockCodeEnteredCallback;

    public ApplicationBlockDialog(String title, int scheduleTime, int repeatDelay, String unblockRequestCode,
                                  OnCountDownFinishListener callback, EditTextDialog.EditorCallback unblockCodeEnteredCallback) {
        super(title, scheduleTime, repeatDelay, callback);
        this.unblockRequestCode = unblockRequestCode;
        this.unblockCodeEnteredCallback = unblockCodeEnteredCallback;
    }

    @Override
    protected AlertDialog.Builder getDialogBuilder(final Context context) {
        AlertDialog.Builder builder = super.getDialogBuilder(context);
        builder.setNeutralButton(R.string.remove_warning, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String dialogTitle = context.getString(R.string.remove_warning);
                String dialogMessage = context.getString(R.string.remove_warning_message, unblockRequestCode);
                // Through the four-string constructor chain, dialogTitle becomes the title,
                // dialogMessage becomes the content shown above the field, and the third argument
                // becomes the field's starting text.
                EditTextDialog editTextDialog = new EditNumberDialog(dialogTitle, dialogMessage,
                        "", unblockCodeEnteredCallback);
                editTextDialog.show(context);
            }
        });
        return builder;
    }

}
