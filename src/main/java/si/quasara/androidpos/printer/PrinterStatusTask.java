/*
 * Runs a Bluetooth printer readiness check on a background thread while a modal progress dialog is
 * shown, then hands the result to a subclass. The address is the first execute argument;
 * onStatusAcquired runs on the UI thread after the dialog is dismissed.
 */
package si.quasara.androidpos.printer;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.AsyncTask;

import si.quasara.android.commons.printer.bluetooth.BlueToothPrinter;
import si.quasara.androidpos.R;

public abstract class PrinterStatusTask extends AsyncTask<String, Boolean, Boolean>{
	
	private Context context;
	private ProgressDialog progressDialog;
	

	protected PrinterStatusTask(Context context){
		super();
		this.context = context;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Indeterminate and not cancelable, so the user waits until doInBackground returns.
		progressDialog = ProgressDialog
				.show(
						context,
						context.getString(R.string.pleaseWait),
						context.getString(
								R.string.checkingPrinterAvailability),
						true, false);
		BluetoothAdapter.getDefaultAdapter();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// Needs at least one argument; only the first address is checked.
		return BlueToothPrinter.isPrinterReady(params[0]);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		progressDialog.dismiss();
		onStatusAcquired(result);
	}
	
	public abstract void onStatusAcquired(Boolean online);

}
