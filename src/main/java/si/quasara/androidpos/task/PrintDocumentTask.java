/*
 * Requests a document print through /order/printDocument/{documentId}/{userId} and supplies the
 * printing-document string as its dialog message.
 */
package si.quasara.androidpos.task;

import android.content.Context;

import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.task.csv.CsvRequest;
import si.quasara.androidpos.task.csv.CsvTask;
import si.quasara.androidpos.task.csv.CsvTaskCallback;

public class PrintDocumentTask extends CsvTask {

    /**
     * Differs from PrintDispatchDocumentTask only in the path segment; both pass false to CsvTask
     * and need a signed-in user at construction.
     */
    public PrintDocumentTask(Context context, CsvTaskCallback taskCallback, Long documentId) {
        super(
                context,
                new CsvRequest(PosApplication.getInstance().getAdvantikServiceUrl() + "/order/printDocument/" +
                        documentId + "/" +
                        PosApplication.getInstance().getSignedInUser().getId()),
                false,
                taskCallback
        );
    }

    @Override
    public String getDialogMessage() {
        return PosApplication.getInstance().getResources().getString(R.string.printingDocument);
    }

}
