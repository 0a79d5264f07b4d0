/*
 * Checks whether enough stock exists before an order line's quantity change goes ahead, and calls
 * the subclass's onAmountAvailable only when it does. The constructor works out the extra quantity
 * needed. execute either skips the check for products without stock tracking or asks the server
 * through GetInventoryAmountTask and compares in the callback. A shortage shows a warning dialog
 * with the available amount, and a failed task shows a toast; neither calls onAmountAvailable.
 */
package si.quasara.androidpos.activity;

import android.content.Context;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.Map;

import si.quasara.android.commons.gui.OkDialog;
import si.quasara.androidpos.R;
import si.quasara.androidpos.data.Order;
import si.quasara.androidpos.data.OrderLine;
import si.quasara.androidpos.data.catalog.CatalogProduct;
import si.quasara.androidpos.task.GetInventoryAmountTask;
import si.quasara.androidpos.task.csv.CsvResponse;
import si.quasara.androidpos.task.csv.CsvTaskCallback;

public abstract class InventoryAmountCheckedAction {

    private Context context;

    private BigDecimal requiredAmount;
    private Order order;
    private OrderLine orderLine;
    private CatalogProduct product;

    public InventoryAmountCheckedAction(Context context, Order order, OrderLine orderLine, BigDecimal amount) {
        this.context = context;
        this.order = order;
        this.orderLine = orderLine;

        product = orderLine.getProduct();

        // Only the part not yet persisted counts, plus unsaved additions on other lines of the
        // same product. Example: this line is persisted at 2 and set to 5, and another line has 3
        // with 1 persisted, so 3 + 2 = 5 is required.
        requiredAmount = amount.subtract(orderLine.getPersistedQuantityAmount());

        Iterable<OrderLine> orderLines = order.getOrderLines();

        for (OrderLine line : orderLines) {
            // Reference comparison skips the line being edited, whose change is already counted
            // above.
            if (line != this.orderLine) {
                if (line.getProduct().getId().equals(product.getId())) {
                    BigDecimal amountNotPersisted = line.getQuantityAmount().subtract(line.getPersistedQuantityAmount());
                    requiredAmount = requiredAmount.add(amountNotPersisted);
                }
            }
        }
    }

    public void execute() {
        // ce artikel ni lager artikel, preskocimo preverjanje zaloge
        if (!product.isTransientlyStockInUse()) {
            onAmountAvailable();
            return;
        }

        CsvTaskCallback callback = new CsvTaskCallback() {
            @Override
            public void onTaskComplete(CsvResponse response) {
                Map<String, String> attributes = response.getAttributes();
                BigDecimal availableAmount = new BigDecimal(attributes.get("amountAvailable"));

                // Equal amounts pass; only a required amount strictly above the available one
                // blocks.
                if (requiredAmount.compareTo(availableAmount) > 0) {
                    OkDialog dialog = new OkDialog(context.getString(R.string.warning), context.getString(R.string.inventoryAmountToLow, availableAmount));
                    dialog.show(context);
                } else {
                    onAmountAvailable();
                }
            }

            @Override
            public void onTaskFailed(CsvResponse response) {
                Toast.makeText(context, response.getErrorMessage(), Toast.LENGTH_LONG).show();
            }
        };

        GetInventoryAmountTask getInventoryAmountTask = new GetInventoryAmountTask(context, callback, product.getId());
        getInventoryAmountTask.execute();
    }

    public abstract void onAmountAvailable();

}
