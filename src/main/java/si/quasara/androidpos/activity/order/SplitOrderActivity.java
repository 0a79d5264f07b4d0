/*
 * Splits an open order by moving line quantities between two lists, then passing the chosen lines
 * to OrderHelper.splitOrder. loadOrder fetches the order whose id came in the ORDER_ID extra. On
 * success it builds a SplitOrderLinesManager, which holds all line state from then on. Every
 * change ends in refreshLists, which rebuilds both adapters and both totals from that manager. A
 * tap on the left list moves one unit to the right list, a tap on the right moves one unit back,
 * and the merge button toggles the manager's compact view. Splitting through splitWithInvoice also
 * returns the new order's id and the invoice document type to the caller.
 */
package si.quasara.androidpos.activity.order;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.List;

import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.data.DocumentType;
import si.quasara.androidpos.data.Order;
import si.quasara.androidpos.data.OrderLine;
import si.quasara.androidpos.data.OrderStatus;
import si.quasara.androidpos.fragment.OrderHelper;
import si.quasara.androidpos.gui.OkDialogImpl;
import si.quasara.androidpos.gui.ProductDeletedDialog;
import si.quasara.androidpos.task.LoadOrderTask;
import si.quasara.androidpos.task.ProductDeletedException;
import si.quasara.androidpos.task.csv.CsvResponse;
import si.quasara.androidpos.task.csv.CsvTaskCallback;

public class SplitOrderActivity extends Activity {

    public static final String ORDER_ID = "SplitOrderId";
    public static final String RESULT_ORDER_ID = "ResultOrderId";
    public static final String RESULT_ISSUE_DOCUMENT = "ResultIssueDocument";

    private ListView originalOrderLinesListView;
    private ListView newOrderLinesListView;

    private OrderLineArrayAdapter originalOrderLinesAdapter;
    private OrderLineArrayAdapter newOrderLinesAdapter;

    private Button mergeLinesButton;

    private TextView totalMoneyView;
    private TextView splitTotalMoneyView;

    private Order orderInstance;

    private SplitOrderLinesManager linesManager;

    /**
     * Result code set only by a split with invoice; a plain split or a cancel leaves the result
     * unset, which Android reports to the caller as RESULT_CANCELED.
     */
    public static final int SPLIT_ORDER_ACTIVITY_RESULT_CODE = 444;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.split_order);
        setTitle(R.string.split);
        originalOrderLinesListView = findViewById(R.id.original_order_order_lines);
        newOrderLinesListView = findViewById(R.id.new_order_order_lines);
        mergeLinesButton = findViewById(R.id.merge_lines_button);
        totalMoneyView = findViewById(R.id.totalMoneyView);
        splitTotalMoneyView = findViewById(R.id.splitTotalMoneyView);

        setRequestedOrientation(PosApplication.getInstance().getDesiredOrientation());

        // Without a printer in use the invoice button is hidden, so splitWithInvoice cannot be
        // reached from it.
        if (!PosApplication.getInstance().isPrinterInUse()) {
            findViewById(R.id.split_with_invoice_button).setVisibility(View.GONE);
        }

        originalOrderLinesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrderLine orderLine = originalOrderLinesAdapter.getItem(position);
                // A row whose quantity is zero or below only brings up a warning; transferring it
                // would move that non-positive quantity, since getSubtrahend returns quantities
                // under one as they are.
                if(orderLine.getQuantityAmount().compareTo(BigDecimal.ZERO) <= 0) {
                    //We do not allow transferring lines with amount 0
                    new OkDialogImpl(getString(R.string.amountIsZero), getString(R.string.amountIsZeroMessage)).show(SplitOrderActivity.this);
                } else {
                    // Moves one unit, or the whole quantity when it is under one: a row of 3
                    // leaves 2 here and adds 1 to the new order, while a row of 0.5 moves
                    // entirely.
                    linesManager.transferLine(orderLine);
                    refreshLists();
                }
            }
        });

        newOrderLinesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrderLine orderLine = newOrderLinesAdapter.getItem(position);
                if(orderLine.getQuantityAmount().compareTo(BigDecimal.ZERO) <= 0) {
                    //We do not allow restoring lines with amount 0
                    new OkDialogImpl(getString(R.string.amountIsZero), getString(R.string.amountIsZeroMessage)).show(SplitOrderActivity.this);
                } else {
                    // Takes one unit from the transferred line and adds it back to the order line
                    // with the same id.
                    linesManager.returnToOriginalLine(orderLine);
                    refreshLists();
                }
            }
        });

        mergeLinesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the order has loaded, or after a load that hit a deleted product,
                // are ignored.
                if (linesManager == null) return;
                linesManager.switchViewMode();
                // The label names the action the next tap will perform: while compact, it offers
                // to restore the original lines.
                mergeLinesButton.setText(SplitOrderActivity.this.getString(linesManager.isCompactView() ? R.string.restoreOriginalLines : R.string.mergeOriginalLines));
                refreshLists();
            }
        });

        loadOrder();
    }

    private void loadOrder() {
        // Falls back to 0 when the extra is missing.
        long orderId = getIntent().getLongExtra(ORDER_ID, 0);
        new LoadOrderTask(this, orderId, new CsvTaskCallback() {
            @Override
            public void onTaskComplete(CsvResponse response) {
                try {
                    orderInstance = LoadOrderTask.getOrder(response);
                    // For an order that is no longer open, the warning's OK closes the activity,
                    // but the manager is still built below, so the lines show behind the dialog.
                    if(!orderInstance.getStatus().equals(OrderStatus.OPEN)) {
                        new OkDialogImpl(R.string.warning, R.string.orderHasBeenClosed,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        SplitOrderActivity.this.finish();
                                    }
                                }).show(SplitOrderActivity.this);
                    }
                    linesManager = new SplitOrderLinesManager(orderInstance);
                    refreshLists();
                } catch (ProductDeletedException e) {
                    new ProductDeletedDialog(SplitOrderActivity.this).show(SplitOrderActivity.this);
                }
            }
            @Override
            public void onTaskFailed(CsvResponse response) {
                // A failed load shows the error text and closes the activity at once.
                Toast.makeText(SplitOrderActivity.this, response.getErrorMessage(), Toast.LENGTH_LONG).show();
                finish();
            }
        }).execute();
    }

    /**
     * Builds fresh adapters over the manager's current lists instead of notifying the old ones,
     * because getTransferredLines, and getOriginalLines in compact view, return new list objects
     * on each call.
     */
    private void refreshLists() {
        originalOrderLinesAdapter = new MyArrayAdapter(this,
                android.R.layout.simple_list_item_1,
                android.R.id.text1,
                linesManager.getOriginalLines());
        originalOrderLinesListView.setAdapter(originalOrderLinesAdapter);

        newOrderLinesAdapter = new MyArrayAdapter(this,
                android.R.layout.simple_list_item_1,
                android.R.id.text1,
                linesManager.getTransferredLines());
        newOrderLinesListView.setAdapter(newOrderLinesAdapter);

        updateTotal();
    }

    private void updateTotal() {
        // Both totals come from the manager with the order discount applied line by line.
        totalMoneyView.setText(linesManager.getOriginalLinesTotalAmount().toString());

        splitTotalMoneyView.setText(linesManager.getTransferredLinesTotalAmount().toString());
    }

    public void cancel(View view) {
        finish();
    }

    public void split(View view) {
        split(false);
    }

    private void split(boolean issueInvoice) {
        // linesManager is null until the order has loaded, and stays null after the deleted
        // product warning, so such taps are ignored.
        if (linesManager == null) return;
        // Both sides must be non-empty: moving every line away, or moving nothing, brings up the
        // empty order warning instead of a split.
        if (linesManager.isThereAnyOriginalLineLeft() && linesManager.isThereAnyLineForTransfer()) {
            OrderHelper.splitOrder(SplitOrderActivity.this,
                    orderInstance, linesManager.getTransferredLines(), new CsvTaskCallback() {
                        @Override
                        public void onTaskComplete(CsvResponse response) {
                            if (issueInvoice) {
                                Intent data = new Intent();
                                // The new order's id arrives as the string attribute "newOrderId";
                                // Long.valueOf throws NumberFormatException if it is absent or not
                                // a number.
                                data.putExtra(RESULT_ORDER_ID, Long.valueOf(response.getAttributes().get("newOrderId")));
                                data.putExtra(RESULT_ISSUE_DOCUMENT, DocumentType.INVOICE);
                                // The caller receives the custom code 444 rather than RESULT_OK,
                                // so it must test for that value to read the two extras.
                                setResult(SPLIT_ORDER_ACTIVITY_RESULT_CODE, data);
                            }
                            finish();
                        }

                        @Override
                        public void onTaskFailed(CsvResponse response) {
                            // A failed split shows a warning whose OK closes the activity, and the
                            // moves made on this screen are not kept.
                            new OkDialogImpl(R.string.warning, R.string.orderSplitError,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            SplitOrderActivity.this.finish();
                                        }
                                    }).show(SplitOrderActivity.this);
                        }
                    });
        } else {
            new OkDialogImpl(R.string.warning, R.string.orderSplitEmptyOrder).show(SplitOrderActivity.this);
        }
    }

    public void splitWithInvoice(View view) {
        split(true);
    }

    /**
     * Answers OrderLineArrayAdapter's two hooks with fixed values: compacted rows on, and a null
     * order.
     */
    private class MyArrayAdapter extends OrderLineArrayAdapter {

        public MyArrayAdapter(Context context, int resource, int textViewResourceId, List<OrderLine> objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @Override
        protected boolean isCompactedView() {
            return true;
        }

        @Override
        public Order getOrder() {
            return null;
        }
    }
}
