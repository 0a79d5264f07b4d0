/*
 * Requests an invoice print via /order/printInvoice/{invoiceId}/{userId} and gives the
 * printing-invoice string as its dialog message.
 */
package si.quasara.androidpos.task;

import android.content.Context;

import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.task.csv.CsvRequest;
import si.quasara.androidpos.task.csv.CsvTask;
import si.quasara.androidpos.task.csv.CsvTaskCallback;

public class PrintInvoiceTask extends CsvTask {

    /**
     * Uses the three-argument CsvTask constructor, unlike the document print tasks that pass an
     * extra false; invoiceId is a primitive long, so it is never null here.
     */
    public PrintInvoiceTask(Context context, long invoiceId, CsvTaskCallback callback) {
        super(
                context,
                new CsvRequest(PosApplication.getInstance().getAdvantikServiceUrl() + "/order/printInvoice/" +
                        invoiceId + "/" +
                        PosApplication.getInstance().getSignedInUser().getId()),
                callback
        );
    }

    @Override
    public String getDialogMessage() {
        return PosApplication.getInstance().getResources().getString(R.string.printingInvoice);
    }

}
