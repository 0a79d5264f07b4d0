/*
 * Searches catalog products and shows each hit with its name, its parent category in that
 * category's display color, and its price. Inactive products are struck through and cannot be
 * picked as the result. Terms shorter than two characters give an empty list, so the list starts
 * empty. SearchedProductId is named as the result key.
 */
package si.quasara.androidpos.activity.order;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import si.quasara.android.commons.data.Money;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.data.catalog.CatalogCategory;
import si.quasara.androidpos.data.catalog.CatalogProduct;
import si.quasara.androidpos.data.db.CatalogProductStorage;

public class SearchProductActivity extends MySearchableListActivity<CatalogProduct> {

    private final CatalogProductStorage entryStorage = PosApplication.getInstance().getTransientStorageManager().getCatalogProductStorage();

    public SearchProductActivity() {
    }

    @Override
    protected String getResultKeyId() {
        return "SearchedProductId";
    }

    @Override
    protected ArrayAdapter<CatalogProduct> getMyArrayAdapter() {
        return new MyArrayAdapter(this, R.layout.search_product_row,
                android.R.id.text1, searchData(""));
    }

    @Override
    protected List<CatalogProduct> searchData(String searchTerm) {
        // Null, empty or one-character terms give a new empty list; e.g. "a" shows nothing, while
        // "ab" queries the storage.
        if (searchTerm == null || searchTerm.length() < 2) {
            return new ArrayList<>();
        } else {
            return entryStorage.search(searchTerm);
        }
    }

    /**
     * this allows us to select only active products as search result
     * SearchedProductId - is the catalog product ID
     */
    @Override
    protected boolean isSelectableAsResult(int position, long rowId) {
        // rowId is the product id, as set by getItemId, so the product is loaded again and only
        // active ones are accepted.
        return entryStorage.load(rowId).isActive();
    }

    private class MyArrayAdapter extends ArrayAdapter<CatalogProduct> {

        public MyArrayAdapter(Context context, int resource,
                              int textViewResourceId, List<CatalogProduct> objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View customView = convertView;
            // Inflates only when no recycled row is available, so every view state below must be
            // set on each call.
            if (customView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                customView = inflater.inflate(R.layout.search_product_row, null);
            }
            CatalogProduct product = getItem(position);
            TextView productName = customView
                    .findViewById(R.id.search_row_product_name);
            productName.setText(product.getName());

            // The strike-through is set or cleared on every call, because rows are recycled;
            // without the clear, an active product shown in a row reused from an inactive one
            // would stay struck through.
            if (!product.isActive()) {
                productName.setPaintFlags(productName.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                productName.setPaintFlags(productName.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }

            final CatalogCategory category = product.getParentCategory();
            TextView parentCategoryName = customView
                    .findViewById(R.id.search_row_parent_category);
            // Category name with its line breaks removed, in the category's display color.
            parentCategoryName.setText(category.getNameWithoutNewLines());
            parentCategoryName.setTextColor(category.getDisplayColorRgb());

            final Money price = product.getPrice();
            // A product without a price gets an empty price view, also in a reused row.
            if (price != null) {
                TextView productPrice = customView
                        .findViewById(R.id.search_row_price);
                productPrice.setText(price.toString());
            } else {
                ((TextView) customView.findViewById(R.id.search_row_price)).setText("");
            }

            return customView;
        }

        @Override
        public long getItemId(int position) {
            // The row id is the catalog product's id, which isSelectableAsResult loads by.
            return getItem(position).getId();
        }
    }
}
