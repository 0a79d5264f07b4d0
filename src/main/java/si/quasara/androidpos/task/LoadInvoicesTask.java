/*
 * Requests the latest invoices for the signed-in user as CSV; this class adds no parsing or
 * storage of its own.
 */
package si.quasara.androidpos.task;

import android.content.Context;

import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.task.csv.CsvRequest;
import si.quasara.androidpos.task.csv.CsvTask;
import si.quasara.androidpos.task.csv.CsvTaskCallback;

public class LoadInvoicesTask extends CsvTask {
	public LoadInvoicesTask(Context context, CsvTaskCallback callback) {
		// The user id is read when the task is built, so a change of signed-in user afterwards
		// does not alter this request.
		super(context, new CsvRequest(PosApplication.getInstance().getAdvantikServiceUrl() + "/invoice/latest/" + PosApplication.getInstance().getSignedInUser().getId()), callback);
	}

	public String getDialogMessage() {
		return PosApplication.getInstance().getResources().getString(R.string.loadingInvoices);
	}
}
