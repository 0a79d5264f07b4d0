/*
 * Asks the server to issue a representation document for one order as the signed-in user, and
 * builds a printable draft from the CSV reply. Its print path matches the dispatch document's: set
 * the copy count, then let the generic builder fill the draft.
 */
package si.quasara.androidpos.task;

import android.content.Context;

import si.quasara.android.commons.printer.prints.RepresentationDraftPrint;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.task.csv.CsvRequest;
import si.quasara.androidpos.task.csv.CsvResponse;
import si.quasara.androidpos.task.csv.CsvTaskCallback;

public class IssueRepresentationTask extends IssueDocumentTask {
	public IssueRepresentationTask(Context context, CsvTaskCallback callback, Long orderId) {
		// The path has the same shape as the dispatch request: base URL,
		// /order/issueRepresentation/, the order id, a slash, then the user id.
		super(context, new CsvRequest(PosApplication.getInstance().getAdvantikServiceUrl() + "/order/issueRepresentation/" + orderId + "/" + PosApplication.getInstance().getSignedInUser().getId()), callback);
	}

	/**
	 * This uses the dispatch document copy count, not a setting of its own.
	 */
	public static RepresentationDraftPrint getRepresentationPrint(Context context, CsvResponse response) {
		RepresentationDraftPrint printDocument = new RepresentationDraftPrint(context);
		printDocument.setNumberOfCopies(IssueDispatchDocumentTask.getNumberOfCopies(context));
		// The builder receives the draft with its copy count already set, and its return value is
		// what callers get.
		printDocument = new DocumentDraftPrintBuilder<RepresentationDraftPrint>().createPrint(response, printDocument);
		return printDocument;
	}

	public String getDialogMessage() {
		return PosApplication.getInstance().getResources().getString(R.string.issuingRepresentation);
	}
}
