/*
 * Checks whether a Bluetooth printer at a given address is reachable and shows the answer in an OK
 * dialog. A static checking flag is set when a check starts and is cleared by showAlertDialog, so
 * isChecking reports a check whose result has not yet been shown.
 */
package si.quasara.androidpos.printer;

import android.content.Context;
import android.content.res.Resources;

import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.gui.OkDialogImpl;

public class PrinterStatus {
	
	private static final Resources resources = PosApplication.getInstance().getResources();

	private static boolean checking = false;

	/**
	 * Runs the check off the UI thread through PrinterStatusTask; its callback picks the online or
	 * offline string.
	 */
	public static void showStatusDialog(final Context context, String address) {
		checking = true;
		new PrinterStatusTask(context){
			@Override
			public void onStatusAcquired(Boolean online) {
				if(online) {
					showAlertDialog(context, resources.getString(
							R.string.printerIsOnline));
				} else {
					showAlertDialog(context, resources.getString(
							R.string.printerIsOffline));
				}
			}
		}.execute(address);
	}

	public static void showAlertDialog(Context context, String text) {
		checking = false;
		OkDialogImpl alertDialog = new OkDialogImpl(R.string.printer, text);
		alertDialog.show(context);
	}

	public static boolean isChecking() {
		return checking;
	}

}
