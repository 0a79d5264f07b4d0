/*
 * Requests a printer test page from /printer/test; the URL carries no document or user id, so
 * building this task does not read the signed-in user.
 */
package si.quasara.androidpos.task;

import android.content.Context;

import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.task.csv.CsvRequest;
import si.quasara.androidpos.task.csv.CsvTask;
import si.quasara.androidpos.task.csv.CsvTaskCallback;

public class PrintTestPageTask extends CsvTask {

    public PrintTestPageTask(Context context, CsvTaskCallback callback) {
        super(
                context,
                new CsvRequest(PosApplication.getInstance().getAdvantikServiceUrl() + "/printer/test"),
                callback
        );
    }

    /**
     * Resolves the string through the application's resources, not through the context passed to
     * the constructor.
     */
    @Override
    public String getDialogMessage() {
        return PosApplication.getInstance().getResources().getString(R.string.printingTestPage);
    }

}
