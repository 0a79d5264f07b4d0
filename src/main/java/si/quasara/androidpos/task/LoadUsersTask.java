/*
 * Downloads the user accounts as CSV and replaces the stored users. Each row supplies the id,
 * name, login, a discount, a maximum discount percentage and a set of permission flags. Two of
 * those flags are combined before the User is built.
 */
package si.quasara.androidpos.task;

import android.content.Context;

import java.io.IOException;

import si.quasara.android.commons.data.Discount;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.data.User;
import si.quasara.androidpos.task.csv.CsvLine;
import si.quasara.androidpos.task.csv.CsvRequest;
import si.quasara.androidpos.task.csv.CsvTaskCallback;
import si.quasara.androidpos.task.csv.LoadEntitiesCsvTask;

public class LoadUsersTask extends LoadEntitiesCsvTask<User> {
	
	public LoadUsersTask(Context context, CsvTaskCallback callback) {
		super(
				context,
				new CsvRequest(PosApplication.getInstance().getAdvantikServiceUrl()+"/users"), 
				callback, 
				PosApplication.getInstance().getTransientStorageManager().getUserEntityManager()
			 );
	}

	@Override
	protected User getEntity(CsvLine line) throws IOException {
		long id = Long.parseLong(line.get(0));
		String name = line.get(1);
		String login = line.get(2);
		// Each flag comes from Boolean.valueOf, which never returns null. Only "true", in any
		// letter case, grants the permission.
		Boolean print = Boolean.valueOf(line.get(3));
		Boolean placeOrders = Boolean.valueOf(line.get(4));
		Boolean changePrices = Boolean.valueOf(line.get(5));
		// Column 6 is passed as raw text to Discount. How it is parsed depends on that class.
		Discount discount = new Discount(line.get(6));
		Boolean updateCustomers = Boolean.valueOf(line.get(7));
		Boolean viewOthersOrders = Boolean.valueOf(line.get(8));
		Boolean modifyOthersOrders = Boolean.valueOf(line.get(9));
		Boolean deleteOrders = Boolean.valueOf(line.get(10));
		Boolean updateArticles = Boolean.valueOf(line.get(11));
		Boolean createArticles = Boolean.valueOf(line.get(12));
		Boolean discountEntireOrder = Boolean.valueOf(line.get(13));
		Boolean changeServicePoint = Boolean.valueOf(line.get(14));
		Boolean changePaymentMethod = Boolean.valueOf(line.get(15));
		Boolean postponeCheckout = Boolean.valueOf(line.get(16));
		Boolean manageUsers = Boolean.valueOf(line.get(17));
		Boolean settleOwnOrders = Boolean.valueOf(line.get(18));
		// Must be an integer string. An empty column throws NumberFormatException.
		int maximumDiscountPercentage = Integer.valueOf(line.get(19));
		
		// The User constructor takes no separate settle-own-orders argument, so column 18 only
		// matters through the OR below.
		User user = new User(
				id,
				name,
				login,
				print,
				placeOrders,
				changePrices,
				discount,
				updateCustomers,
				viewOthersOrders,
				modifyOthersOrders,
				deleteOrders,
				updateArticles,
				createArticles,
				discountEntireOrder,
				changeServicePoint || settleOwnOrders,
				changePaymentMethod,
				postponeCheckout,
				manageUsers,
				maximumDiscountPercentage
			);
		
		return user;
	}
	
	@Override
	protected void performBeforeEntitiesSaved() {
		// Replaces the full user list, so accounts removed on the server disappear locally.
		getEntityManager().deleteAll();
	}

	@Override
	public String getDialogMessage() {
		return PosApplication.getInstance().getResources().getString(R.string.loadingUsers);
	}

}
