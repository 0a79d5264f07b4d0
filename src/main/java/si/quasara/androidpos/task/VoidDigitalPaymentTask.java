/*
 * Cancels a digital payment transaction via
 * /paymentPlugin/transaction/cancel/{userId}/{internalTransactionId}, run as an IssueDocumentTask.
 */
package si.quasara.androidpos.task;

import android.content.Context;

import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.task.csv.CsvRequest;
import si.quasara.androidpos.task.csv.CsvTaskCallback;

public class VoidDigitalPaymentTask extends IssueDocumentTask {

    /**
     * Unlike the print tasks, this path puts the user id before the record id; the signed-in user
     * must exist at construction.
     */
    public VoidDigitalPaymentTask(Context context, CsvTaskCallback callback, String internalTransactionId) {
        super(context, new CsvRequest(PosApplication.getInstance().getAdvantikServiceUrl() +
                        "/paymentPlugin/transaction/cancel/" +
                        PosApplication.getInstance().getSignedInUser().getId() +
                        "/" + internalTransactionId),
                callback
        );
    }

    @Override
    public String getDialogMessage() {
        return PosApplication.getInstance().getResources().getString(R.string.cancellingPaymentRequest);
    }

}
