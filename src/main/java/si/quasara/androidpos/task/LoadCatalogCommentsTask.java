/*
 * Downloads catalog comments as CSV and rebuilds the local catalog comment store, mapping each
 * line to a CatalogComment with an optional usage limit.
 */
package si.quasara.androidpos.task;

import android.content.Context;

import java.io.IOException;

import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.data.catalog.CatalogComment;
import si.quasara.androidpos.task.csv.CsvLine;
import si.quasara.androidpos.task.csv.CsvRequest;
import si.quasara.androidpos.task.csv.CsvTaskCallback;
import si.quasara.androidpos.task.csv.LoadEntitiesCsvTask;

public class LoadCatalogCommentsTask extends LoadEntitiesCsvTask<CatalogComment> {
	public LoadCatalogCommentsTask(Context context, CsvTaskCallback callback) {
		super(context,
			new CsvRequest(PosApplication.getInstance().getAdvantikServiceUrl() + "/catalog/comments"),
			callback,
			PosApplication.getInstance().getTransientStorageManager().getCatalogCommentStorage()
		);
	}

	protected CatalogComment getEntity(CsvLine line) throws IOException {
		// id;"commentText";categoryId;visible;listOrder;commentLimit
		long id = Long.parseLong(line.get(0));
		String commentText = line.get(1);
		long categoryId = Long.parseLong(line.get(2));
		boolean visible = Boolean.parseBoolean(line.get(3));
		Integer listOrder = line.get(4).length() == 0 ? null : Integer.parseInt(line.get(4));
		// The sixth column is optional. A line with only five fields, or an empty sixth field,
		// gives a null limit instead of an index error; for example, 12;"No ice";3;true;;5 yields
		// listOrder null and limit 5.
		Integer limit = line.length() < 6 || line.get(5).length() == 0 ? null : Integer.parseInt(line.get(5));

		// The constructor takes listOrder before visible, which is the reverse of the column
		// order.
		return new CatalogComment(id, commentText, categoryId, listOrder, visible, limit);
	}

	protected void performBeforeEntitiesSaved() {
		// Clears the catalog comment store, which is a separate store from the one
		// LoadCommentsTask fills.
		getEntityManager().deleteAll();
	}

	public String getDialogMessage() {
		return PosApplication.getInstance().getResources().getString(R.string.loadingComments);
	}
}
