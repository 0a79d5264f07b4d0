/*
 * Tells the service to move an order on to its next course via
 * /order/proceedWithNextCourse/{orderId}/{userId}.
 */
package si.quasara.androidpos.task;

import android.content.Context;

import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.task.csv.CsvRequest;
import si.quasara.androidpos.task.csv.CsvTask;
import si.quasara.androidpos.task.csv.CsvTaskCallback;

public class ProceedWithNextCourseTask extends CsvTask {

    /**
     * The signed-in user must exist when the task is built, since its id is read into the URL
     * here; nothing else is sent.
     */
    public ProceedWithNextCourseTask(Context context, Long orderId, CsvTaskCallback callback) {
        super(
                context,
                new CsvRequest(PosApplication.getInstance().getAdvantikServiceUrl() + "/order/proceedWithNextCourse/" +
                        orderId + "/" +
                        PosApplication.getInstance().getSignedInUser().getId()),
                callback
        );
    }

    @Override
    public String getDialogMessage() {
        return PosApplication.getInstance().getResources().getString(R.string.proceedWithNextCourse);
    }

}
