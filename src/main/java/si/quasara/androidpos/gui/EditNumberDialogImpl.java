/*
 * Number-editing dialog that accepts either a literal title or a title resource id, resolved
 * through the application resources, and answers true to the base class's select-all-on-init hook.
 */
package si.quasara.androidpos.gui;

import si.quasara.android.commons.gui.EditNumberDialog;
import si.quasara.android.commons.gui.EditTextDialog;
import si.quasara.androidpos.PosApplication;

public class EditNumberDialogImpl extends EditNumberDialog {

	public EditNumberDialogImpl(String title, String text, EditTextDialog.EditorCallback callback) {
		super(title, text, callback);
	}

	public EditNumberDialogImpl(int titleId, String text, EditTextDialog.EditorCallback callback) {
		super(PosApplication.getInstance().getResources().getString(titleId), text, callback);
	}

	@Override
	protected boolean selectAllOnInit() {
		return true;
	}
}
