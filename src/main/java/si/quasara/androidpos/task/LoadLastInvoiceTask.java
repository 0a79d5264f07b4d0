/*
 * Asks the service for the last invoice of the signed-in user, by building a CSV request to
 * /invoice/last/ followed by that user's id. A user must already be signed in when the task is
 * constructed, because the URL is fixed at that point.
 */
package si.quasara.androidpos.task;

import android.content.Context;

import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.task.csv.CsvRequest;
import si.quasara.androidpos.task.csv.CsvTask;
import si.quasara.androidpos.task.csv.CsvTaskCallback;

public class LoadLastInvoiceTask extends CsvTask {
	
	public LoadLastInvoiceTask(Context context, CsvTaskCallback callback) {
		super(
				context,
				new CsvRequest(PosApplication.getInstance().getAdvantikServiceUrl()+"/invoice/last/"+PosApplication.getInstance().getSignedInUser().getId()),
				callback
			 );
	}
	
	@Override
	public String getDialogMessage() {
		// The progress text is read from the application's resources instead of the passed
		// context.
		return PosApplication.getInstance().getResources().getString(R.string.loadingLastInvoice);
	}

}
