/*
 * Tells the service to increment an invoice's print counter, passing the invoice ID and the
 * signed-in user's ID in the URL path, and supplies the printing-invoice string as its dialog
 * message.
 */
package si.quasara.androidpos.task;

import android.content.Context;

import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.task.csv.CsvRequest;
import si.quasara.androidpos.task.csv.CsvTask;
import si.quasara.androidpos.task.csv.CsvTaskCallback;

public class IncreaseInvoicePrintCounterTask extends CsvTask {

    public IncreaseInvoicePrintCounterTask(Context context, CsvTaskCallback callback, long invoiceId) {
        super(context, new CsvRequest(PosApplication.getInstance().getAdvantikServiceUrl() + "/invoice/increasePrintCounter/" + invoiceId + "/" + PosApplication.getInstance().getSignedInUser().getId()), callback);
    }

    @Override
    public String getDialogMessage() {
        return PosApplication.getInstance().getResources().getString(R.string.printingInvoice);
    }
}
