/*
 * Static helpers around invoice payments: they write and parse the payment strings exchanged with
 * the service, run an AlterPaymentsTask and react to its response, and launch the follow-up
 * payment screens. alterPayments chains these steps: the task completes, DocumentHelper reads a
 * transaction id, plugin type and timeout from the response, and
 * startDigitalPaymentActivityIfNecessary then opens either the tourist voucher screen or the
 * digital payment screen. Both screens are started with startActivityForResult under their own
 * request codes, so the calling Activity gets the outcome in onActivityResult. Response lists
 * arrive as '%'-separated entries in CsvResponse attributes.
 */
package si.quasara.androidpos.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import si.quasara.android.commons.data.Money;
import si.quasara.android.commons.printer.prints.PaymentCodeAndAmount;
import si.quasara.android.commons.utils.StringUtils;
import si.quasara.androidpos.DocumentHelper;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.activity.order.DigitalPaymentActivity;
import si.quasara.androidpos.activity.order.Payments;
import si.quasara.androidpos.activity.order.SelectTouristVoucherActivity;
import si.quasara.androidpos.data.Payment;
import si.quasara.androidpos.data.PaymentPluginType;
import si.quasara.androidpos.data.db.PaymentMethodEntityManager;
import si.quasara.androidpos.gui.OkDialogImpl;
import si.quasara.androidpos.task.csv.CsvResponse;
import si.quasara.androidpos.task.csv.CsvTaskCallback;

public class PaymentsHelper {

    /**
     * Callback with no arguments, signalled when a set of payments changes.
     */
    public interface PaymentChangedListener {
        void onPaymentChanged();
    }

    /**
     * Null or empty input gives an empty array rather than one empty entry; otherwise entries are
     * split on '%', and String.split drops trailing empty entries, so "a,1%b,2%" gives ["a,1",
     * "b,2"].
     */
    private static String[] parseString(String paymentString) {
        return StringUtils.isEmptyOrNull(paymentString) ? new String[0] : paymentString.split("%");
    }

    /**
     * Writes each payment as methodId%amount and joins them with commas, e.g. ids 3 and 5 paying
     * 10.00 and 2.50 give "3%10.00,5%2.50", the reverse of the separators that parseString and
     * getOriginalPayments read. The last character is cut to drop the trailing comma, so at least
     * one payment is expected: with none the end index is -1 and substring throws.
     */
    static String buildPaymentMethodsString(Payments payments) {
        StringBuilder nameAmountPaymentMethods = new StringBuilder();
        for (Payment payment : payments.getAll()) {
            nameAmountPaymentMethods.append(payment.getPaymentMethod().getId() + "%" + payment.getMoneyPaid().getAmount());
            nameAmountPaymentMethods.append(",");
        }
        return nameAmountPaymentMethods.substring(0, nameAmountPaymentMethods.length()-1);
    }

    /**
     * These three getters differ only in the attribute they read, and each goes through
     * getStrings, so an absent attribute gives an empty array.
     */
    static String[] getPaymentStrings(CsvResponse response) {
        return getStrings(response, "paymentsString");
    }

    static String[] getOriginalPaymentStrings(CsvResponse response) {
        return getStrings(response, "originalPaymentAmountsByMethodCodes");
    }

    static String[] getPaymentMethodStrings(CsvResponse response) {
        return getStrings(response, "paymentMethodsUsed");
    }

    /**
     * If the attribute is missing or empty, the result is an empty array.
     */
    private static String[] getStrings(CsvResponse response, String key) {
        return parseString(response.getAttributes().get(key));
    }

    /**
     * True when transient storage holds a payment method with code "adyen" or "bankart"; the
     * second lookup runs only if the first finds nothing.
     */
    public static boolean isIntegratedWithPosTerminal() {
        PosApplication app = PosApplication.getInstance();
        PaymentMethodEntityManager manager = app.getTransientStorageManager().getPaymentMethodEntityManager();

        return (manager.findByCode("adyen") != null) ||
                (manager.findByCode("bankart") != null);
    }

    /**
     * Returns true only when a screen was started. The EDAVKIBON check comes first because for
     * that plugin the id argument carries "invoiceId;amount" instead of a transaction id; for any
     * other plugin a null or empty id returns false and starts nothing.
     */
    public static boolean startDigitalPaymentActivityIfNecessary(Activity activity,
                                                                 String internalTransactionId,
                                                                 PaymentPluginType pluginType,
                                                                 int transactionCancelButtonDisabledTimeout) {
        if (pluginType == PaymentPluginType.EDAVKIBON) {
            startSelectTouristVoucherActivity(activity, internalTransactionId);
            return true;
        }

        if (StringUtils.isEmptyOrNull(internalTransactionId)) {
            Log.d("DigitalPaymentDebug", "Internal transaction ID missing. DigitalPaymentActivity not STARTED.");
            return false;
        }

        startDigitalPaymentActivity(activity, internalTransactionId, pluginType, transactionCancelButtonDisabledTimeout);
        return true;
    }

    /**
     * Expects "invoiceId;amount", e.g. "42;15.50" opens the voucher screen with invoiceId 42L and
     * paymentAmount 15.50. A missing ';' or a non-numeric part throws before the activity starts.
     */
    private static void startSelectTouristVoucherActivity(Activity activity, String invoiceIdPlusPaymentAmount) {
        String[] invoiceIdAndPaymentAmount = invoiceIdPlusPaymentAmount.split(";");

        Intent intent = new Intent(activity, SelectTouristVoucherActivity.class);
        intent.putExtra("invoiceId", Long.parseLong(invoiceIdAndPaymentAmount[0]));
        intent.putExtra("paymentAmount", new BigDecimal(invoiceIdAndPaymentAmount[1]));

        activity.startActivityForResult(intent, SelectTouristVoucherActivity.ACTIVITY_REQUEST_CODE);
    }

    private static void startDigitalPaymentActivity(Activity activity,
                                                    String internalTransactionId,
                                                    PaymentPluginType pluginType,
                                                    int transactionCancelButtonDisabledTimeout) {
        Intent intent = new Intent(activity, DigitalPaymentActivity.class);
        // Enums are Serializable, so the plugin type travels in the Intent through the
        // Serializable putExtra overload.
        intent.putExtra("digitalPaymentPluginType", pluginType);
        intent.putExtra("internalTransactionId", internalTransactionId);
        intent.putExtra("cancelButtonDisabledTimeout", transactionCancelButtonDisabledTimeout);

        activity.startActivityForResult(intent, DigitalPaymentActivity.ACTIVITY_REQUEST_CODE);
    }

    /**
     * Runs AlterPaymentsTask with a wrapping callback. The caller's callback, which may be null,
     * runs first; after it, and only when showDialogs is set, comes a success dialog listing the
     * returned payment strings or an error dialog with the response's message. showDialogs is also
     * handed to the task itself.
     */
    private static void alterPaymentsOfInvoice(final Context context, long invoiceId, Payments payments, final boolean showDialogs, final CsvTaskCallback callback) {
        new AlterPaymentsTask(context, new CsvTaskCallback() {
            @Override
            public void onTaskComplete(CsvResponse response) {
                if (callback != null) {
                    callback.onTaskComplete(response);
                }

                if (showDialogs) {
                    new OkDialogImpl(R.string.ok, context.getString(R.string.paymentAlteredSuccessfully) + buildPaymentLines(response))
                            .show(context);
                }
            }

            // Puts a newline before every payment string so each sits on its own line under the
            // success text; with no payment strings the suffix is empty.
            private String buildPaymentLines(CsvResponse response) {
                StringBuilder linesString = new StringBuilder();
                String[] paymentStrings = getPaymentStrings(response);
                for (String paymentLine : paymentStrings) {
                    linesString.append("\n" + paymentLine);
                }
                return linesString.toString();
            }

            @Override
            public void onTaskFailed(CsvResponse response) {
                if (callback != null) {
                    callback.onTaskFailed(response);
                }

                if (showDialogs) {
                    new OkDialogImpl(R.string.error, response.getErrorMessage()).show(context);
                }
            }
        }, invoiceId, payments, showDialogs).execute();
    }

    /**
     * Passes showDialogs as false, so all feedback comes from this callback: a failure shows the
     * error as a long toast through the application context, and a success hands the response
     * values to startDigitalPaymentActivityIfNecessary, whose boolean result is ignored.
     */
    public static void alterPayments(final Activity activity, long invoiceId, Payments payments) {
        alterPaymentsOfInvoice(activity, invoiceId, payments, false, new CsvTaskCallback() {
            @Override
            public void onTaskComplete(CsvResponse response) {
                String electronicPaymentInternalTransactionId = DocumentHelper.getElectronicPaymentInternalTransactionId(response);
                PaymentPluginType paymentPluginType = DocumentHelper.getPaymentPluginType(response);
                int transactionCancelButtonDisabledTimeout = DocumentHelper.getTransactionCancelButtonDisabledTimeout(response);

                Log.d("DigitalPaymentDebug", "PaymentHelper.alterPayments() called with transaction ID " + electronicPaymentInternalTransactionId);
                PaymentsHelper.startDigitalPaymentActivityIfNecessary(activity, electronicPaymentInternalTransactionId, paymentPluginType, transactionCancelButtonDisabledTimeout);
            }

            @Override
            public void onTaskFailed(CsvResponse response) {
                Toast.makeText(activity.getApplicationContext(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Opens the payment selection screen with an empty Payments list, so nothing is preselected;
     * the result comes back under the caller's requestCode.
     */
    public static void startSelectPaymentActivity(Activity activity, Money toPay, int requestCode, long invoiceId) {
        activity.startActivityForResult(
                DocumentHelper.getSelectPaymentIntent(activity, invoiceId, toPay, new Payments(), false),
                requestCode
        );
    }

    /**
     * Each '%'-separated entry must be "code,amount", e.g. "cash,10.50%card,4.00" gives (cash,
     * 10.50) and (card, 4.00). An entry without a comma throws ArrayIndexOutOfBoundsException and
     * a non-numeric amount throws NumberFormatException; a missing attribute gives an empty list.
     */
    public static List<PaymentCodeAndAmount> getOriginalPayments(CsvResponse response) {
        List<PaymentCodeAndAmount> originalPayments = new ArrayList<>();
        for (String originalPaymentAmountByMethodCodeString : getOriginalPaymentStrings(response)) {
            String[] parts = originalPaymentAmountByMethodCodeString.split(",");
            originalPayments.add(new PaymentCodeAndAmount(parts[0], new BigDecimal(parts[1])));
        }

        return originalPayments;
    }

}
