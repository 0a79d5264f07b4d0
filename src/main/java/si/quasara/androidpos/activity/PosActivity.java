/*
 * Shows a list of open orders and turns the list's actions into other screens started for a
 * result. onActivityResult tells those results apart by request code and passes them to
 * DocumentHelper or OrderHelper. Every finished change ends with a refresh of listFragment, either
 * through refreshCallback or through the DocumentHelper hooks. So listFragment must be set in
 * onCreate before any of these callbacks can run.
 */
package si.quasara.androidpos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import si.quasara.androidpos.DocumentHelper;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.activity.order.OrderActivity;
import si.quasara.androidpos.activity.order.Payments;
import si.quasara.androidpos.activity.order.SalesCodeActivity;
import si.quasara.androidpos.activity.order.SelectPaymentsActivity;
import si.quasara.androidpos.activity.order.ServicePointActivity;
import si.quasara.androidpos.activity.order.SplitOrderActivity;
import si.quasara.androidpos.data.OrderPosEntry;
import si.quasara.androidpos.data.PaymentPluginType;
import si.quasara.androidpos.data.db.OrderPosEntryStorage;
import si.quasara.androidpos.fragment.AllOrderListFragment;
import si.quasara.androidpos.fragment.MyOrderListFragment;
import si.quasara.androidpos.fragment.OrderHelper;
import si.quasara.androidpos.fragment.OrderListFragment;
import si.quasara.androidpos.task.LoadOrderPosEntriesTask;
import si.quasara.androidpos.task.PaymentsHelper;
import si.quasara.androidpos.task.csv.CsvResponse;
import si.quasara.androidpos.task.csv.CsvTaskCallback;

/**
 * Portrait POS screen: the signed-in user's or all open orders. A tap opens the order; the list's
 * context menu changes the service point or sales code, splits the order or issues its invoice.
 */
public class PosActivity extends FragmentActivity {

    /**
     * Each screen started for a result gets its own code, which is how onActivityResult tells the
     * results apart, so the codes must stay distinct.
     */
    private static final int SELECT_PAYMENT_METHODS_REQUEST_CODE = 1;
    private static final int SELECT_SERVICE_POINT_REQUEST_CODE = 2;
    private static final int SELECT_SALES_CODE_REQUEST_CODE = 3;
    private static final int SPLIT_ORDER_REQUEST_CODE = 4;

    private final PosApplication posApplication = PosApplication.getInstance();

    /**
     * The list currently on screen; every refresh goes to it. It is set by switchListView, or
     * fetched from the fragment manager after a restore.
     */
    private OrderListFragment listFragment;
    private DocumentHelper documentHelper;

    /**
     * Shared by the service point and sales code changes: on success the list reloads, and on
     * failure the task's error message is shown for a long toast.
     */
    private final CsvTaskCallback refreshCallback = new CsvTaskCallback() {
        @Override
        public void onTaskComplete(CsvResponse response) {
            listFragment.refreshOrderEntities();
        }

        @Override
        public void onTaskFailed(CsvResponse response) {
            Toast.makeText(PosActivity.this, response.getErrorMessage(), Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pos);
        setTitle(R.string.pos);
        setRequestedOrientation(posApplication.getDesiredOrientation());

        // Only users who may alter other users' orders see all orders.
        findViewById(R.id.all_open_orders).setEnabled(posApplication.isUserSigned()
                && posApplication.getSignedInUser().isCanAlterOtherUsersOrders());

        // The hooks tie the helper to this screen. Payment selection is started with the payment
        // request code so its result comes back to onActivityResult, and both the printed and the
        // failed paths end in a list refresh.
        documentHelper = new DocumentHelper(this) {
            @Override
            protected void startSelectPaymentsActivity(Intent intent) {
                PosActivity.this.startActivityForResult(intent, SELECT_PAYMENT_METHODS_REQUEST_CODE);
            }

            @Override
            public void performAfterDocumentPrinted(String digitalPaymentTransactionId, PaymentPluginType pluginType, int cancelButtonDisabledTimeout) {
                // The list is refreshed here only when the helper returns false, meaning no
                // digital payment screen was started.
                if (!PaymentsHelper.startDigitalPaymentActivityIfNecessary(PosActivity.this, digitalPaymentTransactionId, pluginType, cancelButtonDisabledTimeout)) {
                    listFragment.refreshOrderEntities();
                }
            }

            @Override
            public void performOnDocumentIssueFailed() {
                listFragment.refreshOrderEntities();
            }
        };

        // After a restore the fragment manager has already put back the list that was shown, so
        // only the reference is fetched. Replacing it would reset the screen to the user's own
        // orders.
        if (savedInstanceState == null) {
            switchListView(new MyOrderListFragment());
        } else {
            listFragment = (OrderListFragment) getSupportFragmentManager().findFragmentById(R.id.document_list_fragment);
        }
    }

    /**
     * The field is assigned before the commit, which runs later, so refreshes that arrive
     * meanwhile already target the new fragment.
     */
    private void switchListView(OrderListFragment fragment) {
        listFragment = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.document_list_fragment, fragment).commit();
    }

    public void myOrders(View view) {
        switchListView(new MyOrderListFragment());
    }

    public void allOrders(View view) {
        switchListView(new AllOrderListFragment());
    }

    public void newOrder(View view) {
        startOrderActivity(0);
    }

    /**
     * Opens the order editor; 0 starts a new order.
     */
    public void startOrderActivity(long orderId) {
        Intent intent = new Intent(this, OrderActivity.class);
        intent.putExtra(OrderActivity.ORDER_ID, orderId);
        startActivity(intent);
    }

    public void changeServicePoint(OrderPosEntry orderPosEntry) {
        Intent intent = new Intent(this, ServicePointActivity.class);
        intent.putExtra(ServicePointActivity.POS_ORDER_ENTRY, orderPosEntry);
        startActivityForResult(intent, SELECT_SERVICE_POINT_REQUEST_CODE);
    }

    public void changeSalesCode(OrderPosEntry orderPosEntry) {
        Intent intent = new Intent(this, SalesCodeActivity.class);
        intent.putExtra(SalesCodeActivity.POS_ORDER_ENTRY, orderPosEntry);
        startActivityForResult(intent, SELECT_SALES_CODE_REQUEST_CODE);
    }

    public void splitOrder(OrderPosEntry orderPosEntry) {
        Intent intent = new Intent(this, SplitOrderActivity.class);
        // Only the order id goes to the split screen, not the whole entry.
        intent.putExtra(SplitOrderActivity.ORDER_ID, orderPosEntry.getId());
        startActivityForResult(intent, SPLIT_ORDER_REQUEST_CODE);
    }

    public void selectPayment(OrderPosEntry orderPosEntry) {
        documentHelper.selectPaymentOrIssueInvoice(orderPosEntry);
    }

    /**
     * The split-off order is not in the shown list yet, so its total is read from a fresh load of
     * all open orders before the payment is selected.
     */
    private void selectPaymentForSplitOrder(final long orderId) {
        // The task fills this storage, and the split-off order is read from it by id once the task
        // completes.
        final OrderPosEntryStorage orderPosEntries = new OrderPosEntryStorage();
        new LoadOrderPosEntriesTask(this, new CsvTaskCallback() {
            @Override
            public void onTaskComplete(CsvResponse response) {
                documentHelper.selectPaymentOrIssueInvoice(orderPosEntries.load(orderId));
            }

            @Override
            public void onTaskFailed(CsvResponse response) {
                Toast.makeText(PosActivity.this, response.getErrorMessage(), Toast.LENGTH_LONG).show();
            }
        }, OrderListFragment.OrderListType.ALL, orderPosEntries).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The split result is checked before the RESULT_OK test because the split screen answers
        // with its own result code. A missing id extra gives 0.
        if (requestCode == SPLIT_ORDER_REQUEST_CODE && resultCode == SplitOrderActivity.SPLIT_ORDER_ACTIVITY_RESULT_CODE) {
            selectPaymentForSplitOrder(data.getLongExtra(SplitOrderActivity.RESULT_ORDER_ID, 0L));
            return;
        }
        // Results other than RESULT_OK, such as a cancelled selection, change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case SELECT_PAYMENT_METHODS_REQUEST_CODE:
                Payments payments = (Payments) data.getSerializableExtra(SelectPaymentsActivity.RESULT_PAYMENTS);
                long orderId = data.getLongExtra(SelectPaymentsActivity.RESULT_ORDER_ID, 0L);
                // When the payment screen does not say otherwise, a receipt is printed.
                boolean printReceipt = data.getBooleanExtra(SelectPaymentsActivity.RESULT_PRINT_RECEIPT, true);
                documentHelper.issueInvoice(orderId, payments, false, printReceipt);
                break;
            case SELECT_SERVICE_POINT_REQUEST_CODE:
                // The entry comes back with the result, together with the chosen service point id
                // (0 if absent). refreshCallback reloads the list or reports the failure.
                OrderHelper.setServicePoint(this, (OrderPosEntry) data.getSerializableExtra(ServicePointActivity.RESULT_ORDER_POS_ENTRY),
                        data.getLongExtra(ServicePointActivity.RESULT_SERVICE_POINT_ID, 0L), refreshCallback);
                break;
            case SELECT_SALES_CODE_REQUEST_CODE:
                // Same flow as the service point change, with the chosen sales code id instead.
                OrderHelper.changeSalesCode(this, (OrderPosEntry) data.getSerializableExtra(SalesCodeActivity.RESULT_ORDER_POS_ENTRY),
                        data.getLongExtra(SalesCodeActivity.RESULT_SALES_CODE_ID, 0L), refreshCallback);
                break;
        }
    }
}
