/*
 * Downloads the payment methods as CSV and replaces the locally stored set with them. Each row
 * becomes a PaymentMethod built from id, name, an optional fixed value, an optional opcode and an
 * external product id. The stored rows are deleted in the pre-save hook, so the result mirrors the
 * server list.
 */
package si.quasara.androidpos.task;

import android.content.Context;

import java.io.IOException;
import java.math.BigDecimal;

import si.quasara.android.commons.data.Money;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.data.PaymentMethod;
import si.quasara.androidpos.task.csv.CsvLine;
import si.quasara.androidpos.task.csv.CsvRequest;
import si.quasara.androidpos.task.csv.CsvTaskCallback;
import si.quasara.androidpos.task.csv.LoadEntitiesCsvTask;

public class LoadPaymentMethodsTask extends LoadEntitiesCsvTask<PaymentMethod> {

	public LoadPaymentMethodsTask(Context context, CsvTaskCallback callback) {
		super(
				context,
				new CsvRequest(PosApplication.getInstance().getAdvantikServiceUrl()+"/paymentmethods"), 
				callback, 
				PosApplication.getInstance().getTransientStorageManager().getPaymentMethodEntityManager()
			 );
	}

	@Override
	protected PaymentMethod getEntity(CsvLine line) throws IOException {
		long id = Long.parseLong(line.get(0));
		String name = line.get(1);
		// An empty column 3 gives a null opcode. Any other text must be an integer.
		Integer opcode = line.get(3).isEmpty() ? null : Integer.valueOf(line.get(3));
		String externalProductId = line.get(4);
		return new PaymentMethod(id, name, getValue(line), opcode, externalProductId);
	}
	
	@Override
	protected void performBeforeEntitiesSaved() {
		// Clearing the whole manager means payment methods the server no longer sends do not stay
		// behind locally.
		getEntityManager().deleteAll();
	}

	/**
	 * Column 2 holds an optional fixed amount. "" gives null, and "12.50" gives Money wrapping
	 * BigDecimal 12.50. A non-numeric value throws NumberFormatException.
	 */
	private Money getValue(CsvLine line) {
		return line.get(2).length() == 0 ? null : 
			new Money(new BigDecimal(line.get(2)));
	}
	
	@Override
	public String getDialogMessage() {
		return PosApplication.getInstance().getResources().getString(R.string.loadingPaymentMethods);
	}
}
