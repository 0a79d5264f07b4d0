/*
 * Lets the shared confirmation dialog take string resource ids. It resolves them through the
 * application instance's resources, then passes plain strings and the click listener to the base
 * class.
 */
package si.quasara.androidpos.gui;

import android.content.DialogInterface;

import si.quasara.android.commons.gui.ConfirmationDialog;
import si.quasara.androidpos.PosApplication;

public class ConfirmationDialogImpl extends ConfirmationDialog {

	/**
	 * Resolves the message id here and delegates to the string constructor, which then resolves
	 * the title id.
	 */
	public ConfirmationDialogImpl(int titleId, int messageId, DialogInterface.OnClickListener listener) {
		this(titleId, PosApplication.getInstance().getResources().getString(messageId), listener);
	}

	public ConfirmationDialogImpl(int titleId, String message, DialogInterface.OnClickListener listener) {
		super(PosApplication.getInstance().getResources().getString(titleId), message, listener);
	}
}
