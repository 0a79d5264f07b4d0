/*
 * Downloads catalog shortcuts as CSV and rebuilds the local shortcut store. Each line points to a
 * product by id and code and gives its category, list order, grid row and column, and visibility.
 */
package si.quasara.androidpos.task;

import android.content.Context;

import java.io.IOException;

import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.data.catalog.CatalogShortcut;
import si.quasara.androidpos.task.csv.CsvLine;
import si.quasara.androidpos.task.csv.CsvRequest;
import si.quasara.androidpos.task.csv.CsvTaskCallback;
import si.quasara.androidpos.task.csv.LoadEntitiesCsvTask;

public class LoadCatalogShortcutsTask extends LoadEntitiesCsvTask<CatalogShortcut> {
	public LoadCatalogShortcutsTask(Context context, CsvTaskCallback callback) {
		super(context,
			new CsvRequest(PosApplication.getInstance().getAdvantikServiceUrl() + "/catalog/shortcuts"),
			callback,
			PosApplication.getInstance().getTransientStorageManager().getCatalogShortcutsStorage()
		);
	}

	protected CatalogShortcut getEntity(CsvLine line) throws IOException {
		// id;"shortcutName";categoryId;"shortCode";productId;"productCode";listOrder;"rowNumber";"columnNumber";visible
		long id = Long.parseLong(line.get(0));
		String shortcutName = line.get(1);
		long categoryId = Long.parseLong(line.get(2));
		String shortcutCode = line.get(3);
		long productId = Long.parseLong(line.get(4));
		String productCode = line.get(5);
		Integer listOrder = line.get(6).length() == 0 ? null : Integer.parseInt(line.get(6));
		// Empty row or column numbers become 0 rather than null, so every shortcut gets a grid
		// position. For example, an empty row with column 3 gives row 0, column 3.
		int rowNumber = Integer.parseInt(line.get(7).length() == 0 ? "0" : line.get(7));
		int columnNumber = Integer.parseInt(line.get(8).length() == 0 ? "0" : line.get(8));
		boolean visible = Boolean.parseBoolean(line.get(9));

		// The constructor takes categoryId, shortcut code and list order before the id, which does
		// not follow the column order, so keep the argument positions when adding fields.
		return new CatalogShortcut(categoryId, shortcutCode, listOrder, id, shortcutName, productId, productCode, rowNumber, columnNumber, visible);
	}

	protected void performBeforeEntitiesSaved() {
		// Empties the shortcut store.
		getEntityManager().deleteAll();
	}

	public String getDialogMessage() {
		return PosApplication.getInstance().getResources().getString(R.string.loadingShortcuts);
	}
}
