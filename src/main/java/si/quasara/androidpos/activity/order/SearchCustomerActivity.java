/*
 * Lists customers that match a search term, with the customer entity manager doing the matching,
 * and shows each customer's name and VAT number. CustomerId is named as the result key for the
 * searchable-list base. The first adapter is filled by searching with an empty term.
 */
package si.quasara.androidpos.activity.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.data.Customer;
import si.quasara.androidpos.data.db.CustomerEntityManager;

public class SearchCustomerActivity extends MySearchableListActivity<Customer> {

    private final CustomerEntityManager customerEntityManager = PosApplication.getInstance().getTransientStorageManager().getCustomerEntityManager();

    public SearchCustomerActivity() {
    }

    @Override
    protected String getResultKeyId() {
        return "CustomerId";
    }

    @Override
    protected ArrayAdapter<Customer> getMyArrayAdapter() {
        // The first list comes from an empty-term search, so what shows before typing is whatever
        // the entity manager returns for "".
        return new MyArrayAdapter(this, R.layout.search_customer_row,
                android.R.id.text1, searchData(""));
    }

    @Override
    protected List<Customer> searchData(String searchTerm) {
        // Every term goes straight to the entity manager, with no minimum length.
        return customerEntityManager.search(searchTerm);
    }

    private class MyArrayAdapter extends ArrayAdapter<Customer> {

        public MyArrayAdapter(Context context, int resource,
                              int textViewResourceId, List<Customer> objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View customView = convertView;
            // Inflates only when no recycled row is available; otherwise the old row's texts are
            // overwritten.
            if (customView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                customView = inflater.inflate(R.layout.search_customer_row, null);
            }
            Customer entry = getItem(position);
            TextView customerName = customView
                    .findViewById(R.id.search_row_customer_name);
            customerName.setText(entry.getName());

            TextView customerVat = customView
                    .findViewById(R.id.search_row_customer_vat);
            customerVat.setText(entry.getVatNumber());

            return customView;
        }

        @Override
        public long getItemId(int position) {
            // The row id is the customer's id rather than the list position.
            return getItem(position).getId();
        }
    }
}
