/*
 * Screen that hosts the invoices list and lets a caller change an invoice's payment methods.
 * selectPayment records a listener and opens payment selection. When that returns with RESULT_OK,
 * onActivityResult passes the chosen payments and order id to PaymentsHelper.alterPayments and
 * then notifies and drops every registered listener.
 */
package si.quasara.androidpos.activity;

import android.content.Intent;
import android.os.Bundle;

import com.example.android.actionbarcompat.ActionBarFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import si.quasara.androidpos.R;
import si.quasara.androidpos.activity.order.Payments;
import si.quasara.androidpos.activity.order.SelectPaymentsActivity;
import si.quasara.androidpos.data.Invoice;
import si.quasara.androidpos.fragment.InvoicesListFragment;
import si.quasara.androidpos.task.PaymentsHelper;

public class LastInvoicesActivity extends ActionBarFragmentActivity {

    private static final int ALTER_PAYMENT_METHODS_REQUEST_CODE = 1;

    private Invoice selectedInvoice;
    private List<PaymentsHelper.PaymentChangedListener> listeners;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_last_invoices);

        // Only on first creation; a recreated screen keeps the fragment the fragment manager
        // restored instead of building a new one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new InvoicesListFragment())
                    .commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ALTER_PAYMENT_METHODS_REQUEST_CODE && resultCode == RESULT_OK) {
            Payments payments = (Payments) data.getSerializableExtra(SelectPaymentsActivity.RESULT_PAYMENTS);
            // The order id comes back in the result intent; 0 is used when the extra is absent.
            long orderId = data.getLongExtra(SelectPaymentsActivity.RESULT_ORDER_ID, 0L);
            PaymentsHelper.alterPayments(LastInvoicesActivity.this, orderId, payments);
            notifyAndRemoveListeners();
        }
    }

    public void selectPayment(Invoice invoice, PaymentsHelper.PaymentChangedListener listener) {
        addListener(listener);
        selectedInvoice = invoice;
        PaymentsHelper.startSelectPaymentActivity(LastInvoicesActivity.this, invoice.getGrossTotal(), ALTER_PAYMENT_METHODS_REQUEST_CODE, invoice.getOrderId());
    }

    /**
     * Listeners already present by equals are not added again, so a listener registered twice is
     * notified once.
     */
    private void addListener(PaymentsHelper.PaymentChangedListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }

        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private void notifyAndRemoveListeners() {
        // A screen recreated while the payments were being chosen has no listeners yet.
        if (listeners == null) {
            return;
        }

        for(PaymentsHelper.PaymentChangedListener listener : listeners){
            listener.onPaymentChanged();
        }

        // Cleared after notifying so a later payment change does not reach listeners from an
        // earlier selection.
        listeners.clear();
    }

}
