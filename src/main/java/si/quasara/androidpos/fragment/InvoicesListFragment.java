/*
 * Shows the invoices returned by a LoadInvoicesTask as a list of rows and hands a tapped invoice
 * to the hosting LastInvoicesActivity. A load starts in onStart and is cancelled in onStop. A
 * payment change cancels the running load and starts a new one. On success the task callback turns
 * each CSV line into an Invoice through the nested Invoices parser, reverses the list and installs
 * a new MyArrayAdapter, which inflates invoice_row views and fills them field by field.
 */
package si.quasara.androidpos.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import si.quasara.android.commons.data.Money;
import si.quasara.android.commons.gui.DipHelper;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.activity.LastInvoicesActivity;
import si.quasara.androidpos.data.Invoice;
import si.quasara.androidpos.task.LoadInvoicesTask;
import si.quasara.androidpos.task.PaymentsHelper;
import si.quasara.androidpos.task.csv.CsvLine;
import si.quasara.androidpos.task.csv.CsvResponse;
import si.quasara.androidpos.task.csv.CsvTask;
import si.quasara.androidpos.task.csv.CsvTaskCallback;

public class InvoicesListFragment extends ListFragment implements PaymentsHelper.PaymentChangedListener {

    private static final String TAG = "InvoicesListFragment";

    /**
     * Replaced by a fresh adapter after each successful load, and stays null until the first load
     * completes.
     */
    private ArrayAdapter<Invoice> adapter;

    /**
     * Set in onActivityCreated, which the fragment lifecycle calls before onStart, so loadInvoices
     * finds it set.
     */
    private LastInvoicesActivity activity;

    /**
     * Holds the most recent load so that onStop and onPaymentChanged can cancel it. Each call to
     * loadInvoices overwrites it.
     */
    private CsvTask currentTask;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (LastInvoicesActivity) getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A transparent cache colour hint stops the list from painting a solid colour while it
        // scrolls. The divider is 1 dp converted to pixels, and the list is shown at once, with no
        // loading animation.
        getListView().setCacheColorHint(Color.TRANSPARENT);
        getListView().setDivider(getResources().getDrawable(R.drawable.divider));
        getListView().setDividerHeight(DipHelper.getDipInPx(1));
        setListShownNoAnimation(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        loadInvoices();
    }

    @Override
    public void onStop() {
        // currentTask was set by the onStart that always comes before onStop, so it is non-null
        // here.
        currentTask.cancel(true);
        super.onStop();
    }

    @Override
    public void onPaymentChanged() {
        // The running load is cancelled before the reload, so that only the new result is meant to
        // reach the list.
        currentTask.cancel(true);
        loadInvoices();
    }

    private void loadInvoices() {
        currentTask = new LoadInvoicesTask(activity, new CsvTaskCallback() {

            @Override
            public void onTaskComplete(CsvResponse result) {
                // An empty response gives an empty list, and the adapter is still replaced.
                List<Invoice> invoices = new Invoices().from(result);
                createAdapter(invoices);
            }

            @Override
            public void onTaskFailed(CsvResponse result) {
                Toast.makeText(activity, R.string.errorLoadingEntities, Toast.LENGTH_LONG).show();
            }
        });
        currentTask.execute();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // position indexes the adapter, which holds the invoices in reversed CSV order.
        performOnListItemClick(adapter.getItem(position));
    }

    protected void performOnListItemClick(Invoice invoice) {
        // The fragment passes itself along with the invoice. As a PaymentChangedListener, its
        // onPaymentChanged reloads the list.
        activity.selectPayment(invoice, this);
    }

    private void createAdapter(List<Invoice> invoices) {
        // The layout and text view ids only satisfy the ArrayAdapter constructor; getView inflates
        // invoice_row itself.
        adapter = new MyArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, invoices);
        setListAdapter(adapter);
    }

    private static class Invoices {
        private List<Invoice> from(CsvResponse response) {
            List<Invoice> invoices = new ArrayList<Invoice>();
            for (CsvLine line: response.getCsvLines()) {
                invoices.add(getEntity(line));
            }
            // Reversal puts the last CSV line first: lines A, B, C show as C, B, A.
            Collections.reverse(invoices);
            return invoices;
        }

        private Invoice getEntity(CsvLine line) {
            // Columns are read by fixed position 0 to 11. A non-numeric id or cash register id
            // makes Long.parseLong throw NumberFormatException, which fails the whole parse.
            long id = Long.parseLong(line.get(0));
            String number = line.get(1);
            String time = line.get(2);
            String servicePoints = line.get(3);
            // The amount is parsed on its own here and combined with the currency column when the
            // Invoice is built.
            Money invoiceAmount = new Money(line.get(4));
            String salesAgentName = line.get(5);
            String paymentMethods = line.get(6);
            String issuerEmail = line.get(7);
            String currency = line.get(8);
            long cashRegisterId = Long.parseLong(line.get(9));
            String pageUrl = line.get(10);
            String comment = line.get(11);

            // The constructor takes its own order. The list sends no service point ids or payment
            // method codes, and the invoice id is what /invoice/alterPayments takes as {id}.
            return new Invoice(id, servicePoints, salesAgentName, number,
                    new Money(invoiceAmount, currency), comment,
                    null, paymentMethods, null, id, time);
        }
    }

    private class MyArrayAdapter extends ArrayAdapter<Invoice> {

        public MyArrayAdapter(Context context, int resource, int textViewResourceId, List<Invoice> objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            // reuse views
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.invoice_row, null);
            }

            Invoice invoice = getItem(position);

            View mainLayout = rowView.findViewById(R.id.invoice_row_main_layout);
            // The background is set on every call, not only after inflation, because a reused row
            // keeps the background it had before.
            updateBackgroundColor(mainLayout);

            ((TextView) rowView.findViewById(R.id.invoice_number)).setText(invoice.getNumber());
            ((TextView) rowView.findViewById(R.id.invoice_time)).setText(invoice.getDisplayTime());
            ((TextView) rowView.findViewById(R.id.service_point)).setText(invoice.getServicePoints());
            ((TextView) rowView.findViewById(R.id.sales_agent)).setText(invoice.getSalesAgentName());
            ((TextView) rowView.findViewById(R.id.payment_methods)).setText(invoice.getPaymentMethods());
            String comment = invoice.getComment();
            TextView commentTv = rowView.findViewById(R.id.comment);
            commentTv.setText(comment);
            // Visibility is set both ways because a reused row may have been hidden for an earlier
            // invoice with an empty comment. The comment must be non-null here.
            commentTv.setVisibility(comment.length() == 0 ? View.GONE : View.VISIBLE);
            ((TextView) rowView.findViewById(R.id.total_amount)).setText(invoice.getGrossTotal().toString());

            return rowView;
        }

        private void updateBackgroundColor(View background) {
            if (PosApplication.getInstance().isUseBlackAndWhiteTheme()) {
                background.setBackgroundColor(Color.WHITE);
            } else {
                background.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        @Override
        public long getItemId(int position) {
            // Supplies the invoice id, which onListItemClick receives as its id argument.
            return getItem(position).getId();
        }
    }
}
