/*
 * Text-editing dialog; the second constructor turns a title resource id into a string through the
 * application resources, and otherwise everything passes unchanged to the base class.
 */
package si.quasara.androidpos.gui;

import si.quasara.android.commons.gui.EditTextDialog;
import si.quasara.androidpos.PosApplication;

public class EditTextDialogImpl extends EditTextDialog {

	public EditTextDialogImpl(String title, String text, EditorCallback callback) {
		super(title, text, callback);
	}

	public EditTextDialogImpl(int titleId, String text, EditorCallback callback) {
		super(PosApplication.getInstance().getResources().getString(titleId), text, callback);
	}
}
