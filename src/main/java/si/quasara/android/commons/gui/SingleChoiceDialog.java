/*
 * Reads its list of DialogChoice objects each time the builder is made, and writes the selection
 * back into those same objects when a choice is tapped, so the caller's list shows the pick by the
 * time choiceSelected runs.
 */
package si.quasara.android.commons.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

import si.quasara.android.commons.R;

/**
 * Radio list over DialogChoice objects; the first selected choice is preselected. Tapping a choice
 * marks it as the only selected one, closes the dialog and reports it. Cancel, Back or a touch
 * outside report onSelectionCancelled, and every way of closing ends with onDialogDismissed.
 */
public class SingleChoiceDialog extends AbstractDialog {

    private final List<DialogChoice> choices;
    private final ChoiceSelectedDialogCallback callback;

    public SingleChoiceDialog(String title, List<DialogChoice> choices, ChoiceSelectedDialogCallback callback) {
        super(title, null);
        this.choices = choices;
        this.callback = callback;
    }

    @Override
    protected AlertDialog.Builder getDialogBuilder(Context context) {
        CharSequence[] items = new CharSequence[choices.size()];
        // Stays -1, meaning no radio is checked, when no choice is selected. Only the first
        // selected choice counts: flags false, true, true give 1.
        int checkedItem = -1;
        for (int i = 0; i < choices.size(); i++) {
            items[i] = choices.get(i).getItemValue();
            if (checkedItem < 0 && choices.get(i).isSelected()) {
                checkedItem = i;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears every other flag, so at most one choice is selected afterwards, even if
                // several were before.
                for (int i = 0; i < choices.size(); i++) {
                    choices.get(i).setSelected(i == which);
                }
                // A tap on a single-choice item does not close the dialog by itself.
                dialog.dismiss();
                callback.choiceSelected(choices.get(which));
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onSelectionCancelled();
            }
        });
        // Back and a touch outside cancel without going through the negative button, so they need
        // this listener to report the same outcome.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.onSelectionCancelled();
            }
        });
        return builder;
    }

    @Override
    protected void onDismiss() {
        callback.onDialogDismissed();
    }

    public static interface ChoiceSelectedDialogCallback {

        void choiceSelected(DialogChoice choice);

        void onSelectionCancelled();

        void onDialogDismissed();
    }
}
