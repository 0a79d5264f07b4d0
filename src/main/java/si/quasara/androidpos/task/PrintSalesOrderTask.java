/*
 * Requests a sales order print through /order/print/{documentId}/{userId}, run as an
 * IssueDocumentTask rather than a plain CsvTask. The static getSalesOrderPrint turns a response
 * into a SalesOrderDraftPrint, so a callback can build the print without holding the task.
 */
package si.quasara.androidpos.task;

import android.content.Context;

import si.quasara.android.commons.printer.prints.SalesOrderDraftPrint;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.task.csv.CsvRequest;
import si.quasara.androidpos.task.csv.CsvResponse;
import si.quasara.androidpos.task.csv.CsvTaskCallback;

public class PrintSalesOrderTask extends IssueDocumentTask {

    public PrintSalesOrderTask(Context context, CsvTaskCallback callback, Long documentId) {
        super(context, new CsvRequest(
                PosApplication.getInstance().getAdvantikServiceUrl() + "/order/print/" +
                        documentId + "/" +
                        PosApplication.getInstance().getSignedInUser().getId()
                ),
                callback
        );
    }

    /**
     * Creates a new SalesOrderDraftPrint for the given context and has DocumentDraftPrintBuilder
     * fill it from the response; every call makes a new builder and a new print.
     */
    public static SalesOrderDraftPrint getSalesOrderPrint(Context context, CsvResponse response) {
        SalesOrderDraftPrint salesOrderPrint = new SalesOrderDraftPrint(context);
        DocumentDraftPrintBuilder<SalesOrderDraftPrint> builder = new DocumentDraftPrintBuilder<>();

        return builder.createPrint(response, salesOrderPrint);
    }

    @Override
    public String getDialogMessage() {
        return PosApplication.getInstance().getResources().getString(R.string.printingSalesOrder);
    }

}
