/*
 * Requests device data from the server as CSV; the request carries no user or order, and this
 * class adds no parsing of its own.
 */
package si.quasara.androidpos.task;

import android.content.Context;

import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.task.csv.CsvRequest;
import si.quasara.androidpos.task.csv.CsvTask;
import si.quasara.androidpos.task.csv.CsvTaskCallback;

public class LoadDeviceDataTask extends CsvTask {
	public LoadDeviceDataTask(Context context, CsvTaskCallback callback) {
		super(context, new CsvRequest(PosApplication.getInstance().getAdvantikServiceUrl() + "/devicedata"), callback);
	}

	public String getDialogMessage() {
		return PosApplication.getInstance().getResources().getString(R.string.loadingDeviceData);
	}
}
