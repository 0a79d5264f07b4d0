/*
 * Requests a product's stock from the catalog endpoint, with the dialog flag off and an empty
 * dialog message.
 */
package si.quasara.androidpos.task;

import android.content.Context;

import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.task.csv.CsvRequest;
import si.quasara.androidpos.task.csv.CsvTask;
import si.quasara.androidpos.task.csv.CsvTaskCallback;

public class GetInventoryAmountTask extends CsvTask {

    public GetInventoryAmountTask(Context context, CsvTaskCallback callback, long productId) {
        super(context,
                new CsvRequest(PosApplication.getInstance().getAdvantikServiceUrl()
                        + "/catalog/product/" + productId + "/stock"
                ),
                false,
                callback);
    }

    @Override
    public String getDialogMessage() {
        return "";
    }
}
