/*
 * Sends a request to the Advantik service to change the payments of an invoice. The invoice ID and
 * the signed-in user's ID go in the URL path, and the payments are encoded into a "payments"
 * attribute.
 */
package si.quasara.androidpos.task;

import android.content.Context;

import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.activity.order.Payments;
import si.quasara.androidpos.task.csv.CsvRequest;
import si.quasara.androidpos.task.csv.CsvTask;
import si.quasara.androidpos.task.csv.CsvTaskCallback;

public class AlterPaymentsTask extends CsvTask {

    public AlterPaymentsTask(Context context, CsvTaskCallback callback, Long invoiceId, Payments payments, boolean showDialog) {
        super(context,
                new CsvRequest(PosApplication.getInstance().getAdvantikServiceUrl()
                        + "/invoice/alterPayments/" + invoiceId
                        + "/" + PosApplication.getInstance().getSignedInUser().getId()
                ),
                showDialog,
                callback);
        // Done after super() because the request field is populated by the parent constructor.
        request.getAttributes().put("payments", PaymentsHelper.buildPaymentMethodsString(payments));
    }

    @Override
    public String getDialogMessage() {
        return PosApplication.getInstance().getResources().getString(R.string.issuingInvoice);
    }
}
