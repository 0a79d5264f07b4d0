/*
 * A text-entry dialog for codes typed in and ended with Enter. Cancel, Enter-key submit and OK are
 * all enabled, the field starts from the given empty text, and bringUpKeyboard answers false.
 */
package si.quasara.android.commons.gui;

import android.app.AlertDialog;
import android.content.Context;

import si.quasara.android.commons.R;

public class BarcodeScannerDialog extends EditTextDialog {

    public BarcodeScannerDialog(String title, String message, EditorCallback callback) {
        super(title, message, "", callback, true, true, true, null);
    }

    @Override
    protected AlertDialog.Builder getDialogBuilder(Context context) {
        return super.getDialogBuilder(context);
    }

    @Override
    protected int getCancelButtonTextId() {
        return R.string.finish_with_scanning;
    }

    @Override
    boolean bringUpKeyboard() {
        return false;
    }

}
