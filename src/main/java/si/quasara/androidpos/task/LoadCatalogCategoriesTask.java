/*
 * Downloads the catalog category list as CSV and rebuilds the local category store from it. Each
 * reply line goes through getEntity to become a CatalogCategory, and performBeforeEntitiesSaved
 * empties the store.
 */
package si.quasara.androidpos.task;

import android.content.Context;

import java.io.IOException;

import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.data.catalog.CatalogCategory;
import si.quasara.androidpos.task.csv.CsvLine;
import si.quasara.androidpos.task.csv.CsvRequest;
import si.quasara.androidpos.task.csv.CsvTaskCallback;
import si.quasara.androidpos.task.csv.LoadEntitiesCsvTask;

public class LoadCatalogCategoriesTask extends LoadEntitiesCsvTask<CatalogCategory> {
	public LoadCatalogCategoriesTask(Context context, CsvTaskCallback callback) {
		super(context,
			new CsvRequest(PosApplication.getInstance().getAdvantikServiceUrl() + "/catalog/categories"),
			callback,
			PosApplication.getInstance().getTransientStorageManager().getCatalogCategoryStorage()
		);
	}

	protected CatalogCategory getEntity(CsvLine line) throws IOException {
		// id;"categoryName";"categoryCode";listOrder;parentId;level;visible
		long id = Long.parseLong(line.get(0));
		String categoryName = line.get(1);
		String categoryCode = line.get(2);
		Integer listOrder = line.get(3).length() == 0 ? null : Integer.parseInt(line.get(3));
		Long parentId = line.get(4).length() == 0 ? null : Long.parseLong(line.get(4));
		int level = Integer.parseInt(line.get(5).length() == 0 ? "0" : line.get(5));
		// Boolean.parseBoolean yields true only for the text true in any letter case, so an empty
		// or other value makes the category hidden.
		boolean visible = Boolean.parseBoolean(line.get(6));

		return new CatalogCategory(id, categoryName, categoryCode, listOrder, parentId, level, visible);
	}

	protected void performBeforeEntitiesSaved() {
		// Deletes every category held in this task's store.
		getEntityManager().deleteAll();
	}

	public String getDialogMessage() {
		return PosApplication.getInstance().getResources().getString(R.string.loadingCategories);
	}
}
