/*
 * Asks the server to issue a dispatch document for one order on behalf of the signed-in user, and
 * turns the server's CSV reply into a printable draft. The representation and room-charge tasks
 * also read their copy count through getNumberOfCopies here.
 */
package si.quasara.androidpos.task;

import android.content.Context;

import si.quasara.android.commons.printer.prints.DispatchDocumentDraftPrint;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.task.csv.CsvRequest;
import si.quasara.androidpos.task.csv.CsvResponse;
import si.quasara.androidpos.task.csv.CsvTaskCallback;

public class IssueDispatchDocumentTask extends IssueDocumentTask {
	public IssueDispatchDocumentTask(Context context, CsvTaskCallback callback, Long orderId) {
		// With orderId 42 and user id 7, the path becomes the service base URL plus
		// /order/issueDispatchDocument/42/7; a null orderId is written into the path as the text
		// null.
		super(context, new CsvRequest(PosApplication.getInstance().getAdvantikServiceUrl() + "/order/issueDispatchDocument/" + orderId + "/" + PosApplication.getInstance().getSignedInUser().getId()), callback);
	}

	public static DispatchDocumentDraftPrint getDispatchDocumentPrint(Context context, CsvResponse response) {
		DispatchDocumentDraftPrint printDocument = new DispatchDocumentDraftPrint(context);
		// The copy count is set before the builder fills the draft.
		printDocument.setNumberOfCopies(getNumberOfCopies(context));
		// This method returns whatever object the builder gives back, not the draft that was
		// passed in.
		printDocument = new DocumentDraftPrintBuilder<DispatchDocumentDraftPrint>().createPrint(response, printDocument);
		return printDocument;
	}

	public String getDialogMessage() {
		return PosApplication.getInstance().getResources().getString(R.string.issuingDispatchDocument);
	}

	public static int getNumberOfCopies(Context context) {
		// Read from the stored settings on each call, so a changed setting applies to the next
		// draft that is built.
		return PosApplication.getInstance().getTransientStorageManager().getSettingsEntityManager().getSettings().getDispatchDocumentCopies();
	}
}
