package si.quasara.android.commons.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * List of texts in a dialog fragment. Tapping one closes the dialog and passes the text to the
 * OnItemSelectedListener. Title and items live in the fragment arguments; subclasses may supply
 * them by overriding getTitle and getItems instead.
 */
public class ItemsDialog extends DialogFragment {

    private static final String ITEMS = "items";
    private static final String TITLE = "title";

    private OnItemSelectedListener onItemSelectedListener;

    public ItemsDialog() {
    }

    public static ItemsDialog newInstance(String[] items, String title) {
        ItemsDialog dialog = new ItemsDialog();
        Bundle arguments = new Bundle();
        arguments.putStringArray(ITEMS, items);
        arguments.putString(TITLE, title);
        dialog.setArguments(arguments);
        return dialog;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    /**
     * Null when no title was given.
     */
    public String getTitle() {
        return getArguments() == null ? null : getArguments().getString(TITLE);
    }

    public String[] getItems() {
        String[] items = getArguments() == null ? null : getArguments().getStringArray(ITEMS);
        return items == null ? new String[0] : items;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String[] items = getItems();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String title = getTitle();
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A listener set on an earlier instance is lost when the framework recreates the
                // fragment; a tap then only closes the dialog.
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(items[which]);
                }
            }
        });
        return builder.create();
    }

    public static interface OnItemSelectedListener {

        void onItemSelected(String item);
    }
}
