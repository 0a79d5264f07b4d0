/*
 * Sends a request to merge several orders into one. The order ids go in as a comma-separated
 * attribute, with the signed-in user's id added. The attributes are put on the inherited request
 * field after the superclass constructor has run, so they are in place before the task executes.
 */
package si.quasara.androidpos.task;

import android.content.Context;

import java.util.List;

import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.data.OrderPosEntry;
import si.quasara.androidpos.task.csv.CsvRequest;
import si.quasara.androidpos.task.csv.CsvTask;
import si.quasara.androidpos.task.csv.CsvTaskCallback;

public class MergeOrdersTask extends CsvTask {

	public MergeOrdersTask(Context context, List<OrderPosEntry> ordersToMerge, CsvTaskCallback callback) {
		super(
				context,
				new CsvRequest(
						PosApplication.getInstance().getAdvantikServiceUrl() + "/orders/merge"
				),
				callback
			 );
		// request is set only by the superclass constructor, so these puts must come after the
		// super call.
		request.getAttributes().put("orders", buildOrdersString(ordersToMerge));
		// Needs a signed-in user when the task is constructed. Otherwise getSignedInUser() has
		// nothing to return an id from.
		request.getAttributes().put("userId", PosApplication.getInstance().getSignedInUser().getId().toString());
	}
	
	@Override
	public String getDialogMessage() {
		return PosApplication.getInstance().getResources().getString(R.string.loadingOrders);
	}
	
	/**
	 * Joins the order ids with commas. Ids 3, 7 and 9 give "3,7,9", and an empty list gives "".
	 */
	private String buildOrdersString(List<OrderPosEntry> ordersToMerge) {
		StringBuilder builder = new StringBuilder();
		for (OrderPosEntry orderPos : ordersToMerge) {
			builder.append(orderPos.getId());
			builder.append(",");
		}
		// Appending "," after each id and then cutting off the last character avoids a trailing
		// comma. The length check stops substring from getting a negative end when the list is
		// empty.
		return builder.length() > 0 ? builder.substring(0, builder.length()-1) : "";
	}
}
