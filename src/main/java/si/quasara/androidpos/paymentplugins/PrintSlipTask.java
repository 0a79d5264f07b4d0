/*
 * CSV request asking the payment service to print the slip of one transaction. The transaction id
 * is appended directly to the service URL's printSlip path, and the progress dialog shows the
 * printing-slip string.
 */
package si.quasara.androidpos.paymentplugins;

import android.content.Context;

import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.task.csv.CsvRequest;
import si.quasara.androidpos.task.csv.CsvTask;
import si.quasara.androidpos.task.csv.CsvTaskCallback;

public class PrintSlipTask extends CsvTask {

	public PrintSlipTask(Context context, String transactionId, CsvTaskCallback callback) {
		super(context, new CsvRequest(
				PosApplication.getInstance().getAdvantikServiceUrl() + "/paymentPlugin/printSlip/" + transactionId),
			callback);
	}

	@Override
	public String getDialogMessage() {
		return PosApplication.getInstance().getResources().getString(R.string.printingSlip);
	}
}
