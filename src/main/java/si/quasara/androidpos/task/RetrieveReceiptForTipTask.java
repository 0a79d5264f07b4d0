/*
 * Fetches the receipt for a tip from /paymentPlugin/retrieveReceiptForTip/{internalTransactionId};
 * unlike most tasks here, the URL has no user id.
 */
package si.quasara.androidpos.task;

import android.content.Context;

import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.task.csv.CsvRequest;
import si.quasara.androidpos.task.csv.CsvTask;
import si.quasara.androidpos.task.csv.CsvTaskCallback;

public class RetrieveReceiptForTipTask extends CsvTask {

    /**
     * Passes false like the document print tasks. The transaction id is appended without encoding,
     * so it must already be a valid path segment.
     */
    public RetrieveReceiptForTipTask(Context context, CsvTaskCallback taskCallback, String internalTransactionId) {
        super(
                context,
                new CsvRequest(PosApplication.getInstance().getAdvantikServiceUrl() +
                        "/paymentPlugin/retrieveReceiptForTip/" +
                        internalTransactionId),
                false,
                taskCallback
        );
    }

    // This task NEVER displays a dialog, so we don't need this method
    @Override
    public String getDialogMessage() {
        return "";
    }

}
