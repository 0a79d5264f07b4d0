/*
 * Looks up a voucher balance from the payment plugin, passing external system, external ID and
 * code as URL path segments, with a progress dialog requested.
 */
package si.quasara.androidpos.task;

import android.content.Context;

import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.task.csv.CsvRequest;
import si.quasara.androidpos.task.csv.CsvTask;
import si.quasara.androidpos.task.csv.CsvTaskCallback;

public class GetTouristVoucherBalanceTask extends CsvTask {

    public GetTouristVoucherBalanceTask(Context context, CsvTaskCallback callback, String extSystem, String extId, String code) {
        super(context,
                new CsvRequest(PosApplication.getInstance().getAdvantikServiceUrl()
                        + "/paymentPlugin/bon/balance/"
                        + extSystem
                        + "/" + extId
                        + "/" + code
                ),
                true,
                callback);
    }

    @Override
    public String getDialogMessage() {
        return "Poizvedujem ...";
    }
}
