/*
 * Asks the service whether it supports the version this app needs, by putting
 * PosApplication.REQUIRED_ADVANTIK_SERVICE_VERSION at the end of the /version/ URL. It also
 * changes how the response is classified as encrypted.
 */
package si.quasara.androidpos.task;

import android.content.Context;

import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.task.csv.CsvRequest;
import si.quasara.androidpos.task.csv.CsvTask;
import si.quasara.androidpos.task.csv.CsvTaskCallback;

public class LoadServiceVersionTask extends CsvTask {

	public LoadServiceVersionTask(Context context, CsvTaskCallback callback) {
		super(
				context,
				new CsvRequest(
					PosApplication.getInstance().getAdvantikServiceUrl()+"/version/"+
					PosApplication.REQUIRED_ADVANTIK_SERVICE_VERSION
				), 
				callback
			);
	}

	@Override
	protected boolean isEncrypted(String response) {
		return response.contains("<data>");
	}
	
	@Override
	public String getDialogMessage() {
		return PosApplication.getInstance().getResources().getString(R.string.checkingServiceVersion);
	}
}
