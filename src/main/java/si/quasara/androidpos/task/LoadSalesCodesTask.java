/*
 * Downloads the sales codes as CSV and replaces the stored ones. Each row becomes a SalesCode from
 * three columns (id, code, label), and the manager is emptied in the pre-save hook.
 */
package si.quasara.androidpos.task;

import android.content.Context;

import java.io.IOException;

import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.data.SalesCode;
import si.quasara.androidpos.task.csv.CsvLine;
import si.quasara.androidpos.task.csv.CsvRequest;
import si.quasara.androidpos.task.csv.CsvTaskCallback;
import si.quasara.androidpos.task.csv.LoadEntitiesCsvTask;

public class LoadSalesCodesTask extends LoadEntitiesCsvTask<SalesCode> {
	
	public LoadSalesCodesTask(Context context, CsvTaskCallback callback) {
		super(
				context,
				new CsvRequest(PosApplication.getInstance().getAdvantikServiceUrl()+"/salescodes"), 
				callback, 
				PosApplication.getInstance().getTransientStorageManager().getSalesCodeEntityManager()
			 );
	}

	@Override
	protected SalesCode getEntity(CsvLine line) throws IOException {
		// Only the id is parsed, so a non-numeric first column throws. Code and label are kept as
		// the raw strings.
		long id = Long.parseLong(line.get(0));
		String code = line.get(1);
		String label = line.get(2);
		return new SalesCode(id, code, label);
	}
	
	@Override
	protected void performBeforeEntitiesSaved() {
		// Deleting every stored code keeps codes removed on the server from lingering on the
		// device.
		getEntityManager().deleteAll();
	}

	@Override
	public String getDialogMessage() {
		return PosApplication.getInstance().getResources().getString(R.string.loadingSalesCodes);
	}
}
