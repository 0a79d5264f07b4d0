/*
 * Uploads an order to the service's /order/save endpoint and reports the returned order id through
 * a callback. Each saver keeps one request id and sends it as the Request-id header, so repeated
 * saves through the same saver reuse it until reset or a stock failure replaces it. A server
 * answer of INVALID_REQUEST_ID is reported as already processed. A synchronized busy flag drops
 * save calls while an upload is in flight, and both task outcomes clear it.
 */
package si.quasara.androidpos.fragment;

import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.net.URLConnection;
import java.util.Map;

import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.data.Order;
import si.quasara.androidpos.data.OrderLine;
import si.quasara.androidpos.task.ServiceRequestIdManager;
import si.quasara.androidpos.task.csv.CsvRequest;
import si.quasara.androidpos.task.csv.CsvResponse;
import si.quasara.androidpos.task.csv.CsvTask;
import si.quasara.androidpos.task.csv.CsvTaskCallback;

public class OrderSaver {
    private Context context;
    private String saveOrderRequestId;
    /**
     * Set just before the upload starts and cleared after either task callback has finished.
     */
    private boolean isOrderSavingState = false;
    public interface OrderSaveActionCallback {

        void onSaveSuccessful(Long orderId);
        void onRequestAlreadyProcessed();
    }

    public OrderSaver(Context context) {
        this.context = context;
        saveOrderRequestId = getNewRequestId(context);
    }

    private static String getNewRequestId(Context context) {
        return ServiceRequestIdManager.getInstance(PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()))
                .getNewId();
    }

    private synchronized void resetOrderSavingState() {
        isOrderSavingState = false;
    }

    private synchronized void setOrderSavingState() {
        isOrderSavingState = true;
    }

    public synchronized void save(final Order order, final OrderSaveActionCallback callback) {
        // Empty orders are rejected with a toast before the busy flag is touched, so the flag
        // stays clear.
        if (order.getOrderLines().isEmpty()) {
            Toast.makeText(context, R.string.canNotSaveEmptyOrder, Toast.LENGTH_LONG).show();
            return;
        }
        if (isOrderSavingState) {
            return;
        }
        setOrderSavingState();
        saveOrder(context, order, saveOrderRequestId, new CsvTaskCallback() {
            public void onTaskComplete(CsvResponse response) {
                Map<String, String> attributes = response.getAttributes();
                // The new id comes from the response's orderId attribute; the busy flag is cleared
                // only after the caller's callback returns.
                callback.onSaveSuccessful(Long.valueOf(attributes.get("orderId")));
                resetOrderSavingState();
            }

            public void onTaskFailed(CsvResponse response) {
                if (response.isErrorTypeSet() && response.getErrorType() == CsvResponse.ExceptionType.INVALID_REQUEST_ID) {
                    callback.onRequestAlreadyProcessed();
                } else if (response.isErrorTypeSet() && response.getErrorType() == CsvResponse.ExceptionType.INSUFFICIENT_STOCK) {
                    // A stock failure gets a fresh request id, so the next attempt counts as a new
                    // request. No message is shown here.
                    saveOrderRequestId = getNewRequestId(context);
                } else {
                    // Any other failure, or one with no error type, shows the generic message
                    // followed by the server's error text.
                    Toast.makeText(context, context.getResources().getString(R.string.canNotSaveOrder) + "\n\n" + response.getErrorMessage(), Toast.LENGTH_LONG).show();
                }
                resetOrderSavingState();
            }
        });
    }

    private void saveOrder(final Context context, Order order, final String serviceRequestId, CsvTaskCallback callback) {
        CsvRequest csvRequest = new CsvRequest(PosApplication.getInstance().getAdvantikServiceUrl() + "/order/save");
        Map<String, String> attributes = csvRequest.getAttributes();
        // A new order sends an empty id through emptyIfNull. servicePointId is left out entirely
        // when the order has none, while the sales code and purchaser are sent as empty strings.
        attributes.put("id", csvRequest.emptyIfNull(order.getId()));
        attributes.put("userId", PosApplication.getInstance().getSignedInUser().getId().toString());
        attributes.put("comment", csvRequest.emptyIfNull(order.getComment()));
        if (order.hasServicePoint()) {
            attributes.put("servicePointId", order.getServicePoint().getId().toString());
        }
        attributes.put("salesCodeId", order.hasSalesCode() ? order.getSalesCode().getId().toString() : "");
        attributes.put("purchaserId", order.hasPurchaser() ? order.getPurchaser().getId().toString() : "");
        attributes.put("discount", String.valueOf(order.getDiscount().getPercentage().getValue()));
        attributes.put("version", String.valueOf(order.getVersion()));
        for (OrderLine line : order.getOrderLines()) {
            OrderHelper.addLine(csvRequest, line);
        }
        new CsvTask(context, csvRequest, callback) {
            public String getDialogMessage() {
                return PosApplication.getInstance().getResources().getString(R.string.uploadingOrder);
            }

            protected void setHeader(URLConnection request) {
                super.setHeader(request);
                // The request id is sent as a header and is not one of the CSV attributes.
                request.addRequestProperty("Request-id", serviceRequestId);
            }

        }.execute();
    }

    /**
     * Gives the order its server id and draws a fresh request id, so the next save of this order
     * is not taken as a repeat of the last one.
     */
    public void reset(Order order, Long id) {
        order.setId(id);
        saveOrderRequestId = getNewRequestId(context);
    }
}
