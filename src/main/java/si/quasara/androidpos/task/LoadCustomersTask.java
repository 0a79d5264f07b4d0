/*
 * Downloads the customer list as CSV and rebuilds the local customer store, mapping each line's
 * ten positional columns to a Customer.
 */
package si.quasara.androidpos.task;

import android.content.Context;

import java.io.IOException;

import si.quasara.android.commons.data.Discount;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.data.Customer;
import si.quasara.androidpos.task.csv.CsvLine;
import si.quasara.androidpos.task.csv.CsvRequest;
import si.quasara.androidpos.task.csv.CsvTaskCallback;
import si.quasara.androidpos.task.csv.LoadEntitiesCsvTask;

public class LoadCustomersTask extends LoadEntitiesCsvTask<Customer> {
	public LoadCustomersTask(Context context, CsvTaskCallback callback) {
		super(context, new CsvRequest(PosApplication.getInstance().getAdvantikServiceUrl() + "/customers"), callback, PosApplication.getInstance().getTransientStorageManager().getCustomerEntityManager());
	}

	protected Customer getEntity(CsvLine line) throws IOException {
		long customerId = Long.parseLong(line.get(0));
		String name = line.get(1);
		String code = line.get(2);
		// The discount column is passed to Discount as raw text, without being parsed here.
		Discount discount = new Discount(line.get(3));
		String address = line.get(4);
		String city = line.get(5);
		String postalCode = line.get(6);
		String state = line.get(7);
		// For both flags, only true in any letter case gives true; empty or other text gives
		// false.
		boolean defaultPaperInvoice = Boolean.valueOf(line.get(8));
		boolean pricesWithoutTax = Boolean.valueOf(line.get(9));

		return new Customer(customerId, name, code, discount, address, city, postalCode, state, defaultPaperInvoice, pricesWithoutTax);
	}

	protected void performBeforeEntitiesSaved() {
		// Removes every stored customer in this hook.
		getEntityManager().deleteAll();
	}

	public String getDialogMessage() {
		return PosApplication.getInstance().getResources().getString(R.string.loadingCustomers);
	}
}
