/*
 * Downloads catalog products as CSV and rebuilds the local product store, mapping each line of up
 * to twenty positional columns to a CatalogProduct. Columns 0 to 15 must be present. Columns 16 to
 * 19 are optional, and a shorter line takes null, an empty course name, or false for them.
 */
package si.quasara.androidpos.task;

import android.content.Context;

import java.io.IOException;
import java.math.BigDecimal;

import si.quasara.android.commons.data.Discount;
import si.quasara.android.commons.data.Money;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.data.catalog.CatalogProduct;
import si.quasara.androidpos.task.csv.CsvLine;
import si.quasara.androidpos.task.csv.CsvRequest;
import si.quasara.androidpos.task.csv.CsvTaskCallback;
import si.quasara.androidpos.task.csv.LoadEntitiesCsvTask;

public class LoadCatalogProductsTask extends LoadEntitiesCsvTask<CatalogProduct> {
	public LoadCatalogProductsTask(Context context, CsvTaskCallback callback) {
		super(context,
			new CsvRequest(PosApplication.getInstance().getAdvantikServiceUrl() + "/catalog/products"),
			callback,
			PosApplication.getInstance().getTransientStorageManager().getCatalogProductStorage()
		);
	}

	protected CatalogProduct getEntity(CsvLine line) throws IOException {
		long id = Long.parseLong(line.get(0));
		String productName = line.get(1);
		String productCode = line.get(2);
		Integer listOrder = line.get(3).length() == 0 ? null : Integer.parseInt(line.get(3));
		long categoryId = Long.parseLong(line.get(4));
		// An empty base price produces no Money at all, so the product is stored with a null price
		// rather than zero.
		BigDecimal priceBase = line.get(5).length() == 0 ? null : new BigDecimal(line.get(5));
		String priceCurrencyCode = line.get(6);
		String priceUnitLabel = line.get(7);
		// Boolean.valueOf here and parseBoolean below treat text the same way: only true, in any
		// letter case, gives true.
		Boolean pricePdv = Boolean.valueOf(line.get(8));
		// column 9 is not used
		line.get(9);
		Boolean priceDiscount = Boolean.valueOf(line.get(10));
		// The tax rate must be an integer; an empty column throws NumberFormatException.
		int priceTaxRate = Integer.valueOf(line.get(11));
		Discount discount = new Discount(line.get(12));
		boolean hasDiscount = Boolean.parseBoolean(line.get(13));
		boolean withoutDiscount = Boolean.parseBoolean(line.get(14));
		Long shortcutId = line.get(15).length() == 0 ? null : Long.parseLong(line.get(15));
		// Length is checked before get, so a shorter line does not fail. For example, a 17-column
		// line whose column 16 is 2 yields course number 2, course "" and both flags false.
		Integer numberOfCourse = line.length() < 17 || line.get(16).length() == 0 ? null : Integer.parseInt(line.get(16));
		String course = line.length() < 18 ? "" : line.get(17);
		boolean commentRequired = line.length() < 19 ? false : Boolean.parseBoolean(line.get(18));
		boolean modifiable = line.length() < 20 ? false : Boolean.parseBoolean(line.get(19));

		// Column 6's currency code is used only when a base price exists; otherwise it is dropped
		// along with the price.
		return new CatalogProduct(id, productName, productCode, listOrder, categoryId, priceBase == null ? null : new Money(priceBase, priceCurrencyCode), priceUnitLabel, pricePdv, priceDiscount, priceTaxRate, discount, hasDiscount, withoutDiscount, shortcutId, numberOfCourse, course, commentRequired, modifiable);
	}

	protected void performBeforeEntitiesSaved() {
		// Empties the product store.
		getEntityManager().deleteAll();
	}

	public String getDialogMessage() {
		return PosApplication.getInstance().getResources().getString(R.string.loadingProducts);
	}
}
