/*
 * Downloads the list of orders as CSV and turns each row into an OrderPosEntry, which it hands to
 * the entity manager the caller supplies. The list type picks the URL: CURRENT_USER narrows the
 * request to the signed-in user's orders, and any other type asks for all of them. Unlike the
 * other entity loaders, its pre-save hook deletes nothing.
 */
package si.quasara.androidpos.task;

import android.content.Context;

import java.io.IOException;
import java.math.BigDecimal;

import si.quasara.android.commons.db.EntityManager;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.data.OrderPosEntry;
import si.quasara.androidpos.fragment.OrderListFragment;
import si.quasara.androidpos.printer.PrinterStatus;
import si.quasara.androidpos.task.csv.CsvLine;
import si.quasara.androidpos.task.csv.CsvRequest;
import si.quasara.androidpos.task.csv.CsvTaskCallback;
import si.quasara.androidpos.task.csv.LoadEntitiesCsvTask;

public class LoadOrderPosEntriesTask extends LoadEntitiesCsvTask<OrderPosEntry> {
	
	public LoadOrderPosEntriesTask(
			Context context, CsvTaskCallback callback, OrderListFragment.OrderListType orderListType, EntityManager<OrderPosEntry> entityManager) {
		
		// For CURRENT_USER with user id 5 the request goes to /orders/5, and any other list type
		// uses plain /orders. The user is looked up only in the first case.
		super(
				context,
				new CsvRequest(
						PosApplication.getInstance().getAdvantikServiceUrl() + "/orders" +
						(orderListType == OrderListFragment.OrderListType.CURRENT_USER? "/"+PosApplication.getInstance().getSignedInUser().getId() : "")
				), 
				callback, 
				entityManager
			 );
	}

	@Override
	protected OrderPosEntry getEntity(CsvLine line) throws IOException {
		// Columns 0 to 6 and 8 to 9 are read in that order. Column 7 is skipped.
		long id = Long.parseLong(line.get(0));
		String servicePointIdsString = line.get(1);
		String comment = line.get(2);
		String customer = line.get(3);
		// The course count must be a decimal string. An empty or non-numeric value throws
		// NumberFormatException out of the parse.
		BigDecimal numCourses = new BigDecimal(line.get(4));
		String formattedStartTime = line.get(5);
		// An empty column 6 means the order has no user and gives null. Otherwise, for example,
		// "42" gives 42.
		Long userId = line.get(6).length() == 0 ? null : Long.parseLong(line.get(6));
		String discount = line.get(8);
		// parseBoolean is true only for "true" in any letter case. Any other text, including an
		// empty one, gives false.
		boolean printed = Boolean.parseBoolean(line.get(9));
		
		return new OrderPosEntry(id, servicePointIdsString, numCourses, comment, customer, formattedStartTime, userId, discount, printed);
	}
	
	/**
	 * Left empty, so existing entries in the supplied entity manager are not cleared by this task
	 * before the new ones are saved.
	 */
	@Override
	protected void performBeforeEntitiesSaved() {
	}
	
	@Override
	public String getDialogMessage() {
		// The text is chosen when it is requested, so it changes if a printer status check begins
		// or ends between calls.
		return PrinterStatus.isChecking() ?
				PosApplication.getInstance().getResources().getString(R.string.loadingOrdersWhileCheckingPrinterStatus) :
				PosApplication.getInstance().getResources().getString(R.string.loadingOrders);
	}
}
