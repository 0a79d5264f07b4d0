/*
 * Asks the server to issue an invoice for one order as the signed-in user, sending the chosen
 * payments and, optionally, a countdown flag as request attributes.
 */
package si.quasara.androidpos.task;

import android.content.Context;

import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.activity.order.Payments;
import si.quasara.androidpos.task.csv.CsvRequest;
import si.quasara.androidpos.task.csv.CsvTaskCallback;

public class IssueInvoiceTask extends IssueDocumentTask {
	public static final String BLOCK_SECONDS_ATTRIBUTE = "blockSeconds";
	/**
	 * Attribute key that is only added when the caller reports the blocking countdown as finished.
	 */
	public static final String BLOCKING_COUNTDOWN_DONE = "blockedTimePassed";

	public IssueInvoiceTask(Context context, CsvTaskCallback callback, Long orderId, Payments payments, boolean blockedTimePassed) {
		super(context, new CsvRequest(PosApplication.getInstance().getAdvantikServiceUrl() + "/order/issueInvoice/" + orderId + "/" + PosApplication.getInstance().getSignedInUser().getId()), callback);

		request.getAttributes().put("payments", PaymentsHelper.buildPaymentMethodsString(payments));

		// When the flag is false, the attribute is left out rather than sent as false, so the
		// server only ever sees the value true.
		if (blockedTimePassed) {
			request.getAttributes().put(BLOCKING_COUNTDOWN_DONE, String.valueOf(blockedTimePassed));
		}
	}

	public String getDialogMessage() {
		return PosApplication.getInstance().getResources().getString(R.string.issuingInvoice);
	}
}
