/*
 * CSV request that asks the payment service to start a delayed transaction for one payment plugin.
 * The URL path carries the plugin type's enum constant name, then the transaction id. Because
 * name() returns the declared constant, renaming an enum constant changes the URL sent. The
 * progress dialog shows the starting-delayed-transaction string.
 */
package si.quasara.androidpos.paymentplugins;

import android.content.Context;

import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.data.PaymentPluginType;
import si.quasara.androidpos.task.csv.CsvRequest;
import si.quasara.androidpos.task.csv.CsvTask;
import si.quasara.androidpos.task.csv.CsvTaskCallback;

public class StartDelayedTransactionTask extends CsvTask {

	public StartDelayedTransactionTask(Context context, PaymentPluginType paymentPluginType, String transactionId, CsvTaskCallback callback) {
		super(context, new CsvRequest(
				PosApplication.getInstance().getAdvantikServiceUrl() + "/paymentPlugin/startDelayedTransaction/" + paymentPluginType.name() + "/" + transactionId),
			callback);
	}

	@Override
	public String getDialogMessage() {
		return PosApplication.getInstance().getResources().getString(R.string.startingDelayedTransaction);
	}
}
