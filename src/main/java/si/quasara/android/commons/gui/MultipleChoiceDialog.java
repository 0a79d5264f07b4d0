/*
 * A checklist dialog over a list of DialogChoice objects. Labels and checked flags are read from
 * the list by index. Each tap writes the new checked state straight back into the same object, and
 * OK hands that same list to the callback.
 */
package si.quasara.android.commons.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

import si.quasara.android.commons.R;

public class MultipleChoiceDialog extends AbstractDialog {

    private List<DialogChoice> choices;
    private MultipleChoiceDialogCallback callback;

    public MultipleChoiceDialog(String title, List<DialogChoice> choices, MultipleChoiceDialogCallback callback) {
        this(title, null, choices, callback);
    }

    public MultipleChoiceDialog(String title, String content, List<DialogChoice> choices,
                                MultipleChoiceDialogCallback callback) {
        super(title, content);
        this.choices = choices;
        this.callback = callback;
    }

    @Override
    protected AlertDialog.Builder getDialogBuilder(Context context) {

        DialogInterface.OnMultiChoiceClickListener choiceSelectionListener =
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // which is an index into the arrays built below, whose order matches
                        // choices. The change is made at once, so it stays on the objects even if
                        // the dialog is closed without pressing OK.
                        choices.get(which).setSelected(isChecked);
                    }
                };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMultiChoiceItems(getItems(), getCheckedItems(), choiceSelectionListener);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The callback receives the changed list itself, holding every toggle made so far.
                callback.choicesSelected(choices);
            }
        });

        return builder;
    }

    private boolean[] getCheckedItems() {
        // Index i here and in getItems refers to the same choice, which is what
        // setMultiChoiceItems relies on.
        boolean[] checkedItems = new boolean[choices.size()];
        for (int i = 0; i < choices.size(); i++) {
            checkedItems[i] = choices.get(i).isSelected();
        }
        return checkedItems;
    }

    private CharSequence[] getItems() {
        CharSequence[] items = new CharSequence[choices.size()];
        for (int i = 0; i < choices.size(); i++) {
            items[i] = choices.get(i).getItemValue();
        }
        return items;
    }

    @Override
    protected void onDismiss() {
        // nothing to do
    }

    public static interface MultipleChoiceDialogCallback {

        void choicesSelected(List<DialogChoice> choices);

    }

}
