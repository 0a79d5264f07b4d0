/*
 * Queries the payment plugin for a transaction's status, identified by its ID in the URL path,
 * with the dialog flag off.
 */
package si.quasara.androidpos.task;

import android.content.Context;

import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.task.csv.CsvRequest;
import si.quasara.androidpos.task.csv.CsvTask;
import si.quasara.androidpos.task.csv.CsvTaskCallback;

public class GetPaymentTransactionStatusTask extends CsvTask {

    public GetPaymentTransactionStatusTask(Context context, CsvTaskCallback callback, String transactionId) {
        super(context,
                new CsvRequest(PosApplication.getInstance().getAdvantikServiceUrl()
                        + "/paymentPlugin/transaction/status/" + transactionId
                ),
                false,
                callback);
    }

    @Override
    public String getDialogMessage() {
        return "";
    }
}
