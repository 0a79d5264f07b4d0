/*
 * Asks the server's room-charge endpoint to issue a dispatch document for one order, sending a
 * guest's stored details with the request, and builds a printable draft from the CSV reply. The
 * guest is looked up in local storage inside the constructor, so the guest data must already be
 * loaded when the task is created.
 */
package si.quasara.androidpos.task;

import android.content.Context;

import si.quasara.android.commons.printer.prints.RoomChargeDraftPrint;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.data.Guest;
import si.quasara.androidpos.task.csv.CsvRequest;
import si.quasara.androidpos.task.csv.CsvResponse;
import si.quasara.androidpos.task.csv.CsvTaskCallback;

public class IssueRoomChargeTask extends IssueDocumentTask {
	public IssueRoomChargeTask(Context context, CsvTaskCallback callback, Long orderId, long guestId) {
		// Unlike the plain dispatch document task, this path starts with /roomCharge instead of
		// /order.
		super(context, new CsvRequest(PosApplication.getInstance().getAdvantikServiceUrl() + "/roomCharge/issueDispatchDocument/" + orderId + "/" + PosApplication.getInstance().getSignedInUser().getId()), callback);

		// Precondition: guestId must exist in local guest storage, because the getters below use
		// the loaded guest directly.
		Guest guest = PosApplication.getInstance().getTransientStorageManager().getGuestEntityManager().load(guestId);

		// Six guest fields travel as request attributes, and both the full name and its separate
		// first and last parts are sent.
		request.getAttributes().put("fullName", guest.getName());
		request.getAttributes().put("firstName", guest.getFirstName());
		request.getAttributes().put("lastName", guest.getLastName());
		request.getAttributes().put("reservationNumber", guest.getReservationNumber());
		request.getAttributes().put("roomNumber", guest.getRoomNumber());
		request.getAttributes().put("companyName", guest.getCompanyName());
	}

	public static RoomChargeDraftPrint getRoomChargeDraftPrint(Context context, CsvResponse response) {
		RoomChargeDraftPrint printDocument = new RoomChargeDraftPrint(context);
		// The copy count comes from the dispatch document setting.
		printDocument.setNumberOfCopies(IssueDispatchDocumentTask.getNumberOfCopies(context));
		printDocument = new DocumentDraftPrintBuilder<RoomChargeDraftPrint>().createPrint(response, printDocument);
		return printDocument;
	}

	public String getDialogMessage() {
		return PosApplication.getInstance().getResources().getString(R.string.issuingRoomCharge);
	}
}
