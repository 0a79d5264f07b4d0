/*
 * Message dialog built from any mix of literal strings and string resource ids. Each id is looked
 * up through the application instance's resources, and only the constructor taking two ids plus a
 * listener forwards a click listener.
 */
package si.quasara.androidpos.gui;

import android.content.DialogInterface;

import si.quasara.android.commons.gui.OkDialog;
import si.quasara.androidpos.PosApplication;

public class OkDialogImpl extends OkDialog {

	public OkDialogImpl(String title, String message) {
		super(title, message);
	}

	public OkDialogImpl(int titleId, int messageId) {
		super(PosApplication.getInstance().getResources().getString(titleId), PosApplication.getInstance().getResources().getString(messageId));
	}

	public OkDialogImpl(int titleId, String message) {
		super(PosApplication.getInstance().getResources().getString(titleId), message);
	}

	public OkDialogImpl(int titleId, int messageId, DialogInterface.OnClickListener listener) {
		super(PosApplication.getInstance().getResources().getString(titleId), PosApplication.getInstance().getResources().getString(messageId), listener);
	}
}
