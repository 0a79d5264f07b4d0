/*
 * Asks the payment plugin to cancel a voucher payment, identified by the signed-in user's ID and
 * the payment ID in the URL path.
 */
package si.quasara.androidpos.task;

import android.content.Context;

import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.task.csv.CsvRequest;
import si.quasara.androidpos.task.csv.CsvTask;
import si.quasara.androidpos.task.csv.CsvTaskCallback;

public class CancelTouristVoucherPaymentTask extends CsvTask {

    public CancelTouristVoucherPaymentTask(Context context, CsvTaskCallback callback, long paymentId) {
        super(context,
                new CsvRequest(PosApplication.getInstance().getAdvantikServiceUrl()
                        + "/paymentPlugin/bon/cancelPayment/"
                        + PosApplication.getInstance().getSignedInUser().getId() + "/"
                        + paymentId),
                true,
                callback);
    }

    @Override
    public String getDialogMessage() {
        return "Preklicujem izbiro bona ...";
    }
}
