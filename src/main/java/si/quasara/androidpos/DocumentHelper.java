/*
 * Issues sales documents through server tasks and prints the returned drafts. Control then goes
 * back to the subclass through performAfterDocumentPrinted or performOnDocumentIssueFailed. For an
 * invoice, an optional working-hours check runs first, then the issue task. After that the invoice
 * is either left unprinted, printed on a remote printer, printed by server-side tasks, or printed
 * locally by a PrintTask whose DocumentPrintTaskHandler reports back. The payment transaction id,
 * plugin type and cancel-button timeout read from the invoice response travel along each of these
 * paths to the after-print hook; other documents pass null, null and 0. Subclasses supply how the
 * payment selection screen is launched and both completion hooks.
 */
package si.quasara.androidpos;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.List;

import si.quasara.android.commons.DeviceHelper;
import si.quasara.android.commons.data.Money;
import si.quasara.android.commons.gui.CountdownTimerDialog;
import si.quasara.android.commons.gui.OnCountDownFinishListener;
import si.quasara.android.commons.printer.PrintJob;
import si.quasara.android.commons.printer.PrinterFactory;
import si.quasara.android.commons.printer.prints.DispatchDocumentDraftPrint;
import si.quasara.android.commons.printer.prints.InvoiceDraftPrint;
import si.quasara.android.commons.printer.prints.RepresentationDraftPrint;
import si.quasara.android.commons.printer.prints.RoomChargeDraftPrint;
import si.quasara.android.commons.printer.prints.SalesDocumentDraftPrint;
import si.quasara.android.commons.printer.prints.SalesOrderDraftPrint;
import si.quasara.android.commons.task.PrintTask;
import si.quasara.android.commons.task.TaskHandler;
import si.quasara.androidpos.activity.order.Payments;
import si.quasara.androidpos.activity.order.SelectPaymentsActivity;
import si.quasara.androidpos.data.DocumentType;
import si.quasara.androidpos.data.OrderPosEntry;
import si.quasara.androidpos.data.Payment;
import si.quasara.androidpos.data.PaymentMethod;
import si.quasara.androidpos.data.PaymentPluginType;
import si.quasara.androidpos.gui.ConfirmationDialogImpl;
import si.quasara.androidpos.gui.OkDialogImpl;
import si.quasara.androidpos.printer.LastInvoiceHolder;
import si.quasara.androidpos.task.IncreaseInvoicePrintCounterTask;
import si.quasara.androidpos.task.InvoicePrintDeserializer;
import si.quasara.androidpos.task.IssueDispatchDocumentTask;
import si.quasara.androidpos.task.IssueInvoiceTask;
import si.quasara.androidpos.task.IssueRepresentationTask;
import si.quasara.androidpos.task.IssueRoomChargeTask;
import si.quasara.androidpos.task.PrintDispatchDocumentTask;
import si.quasara.androidpos.task.PrintDocumentTask;
import si.quasara.androidpos.task.PrintInvoiceTask;
import si.quasara.androidpos.task.PrintSalesOrderTask;
import si.quasara.androidpos.task.ValidateWorkingHoursTask;
import si.quasara.androidpos.task.WorkingHoursValidationResult;
import si.quasara.androidpos.task.csv.CsvResponse;
import si.quasara.androidpos.task.csv.CsvTaskCallback;

public abstract class DocumentHelper implements DocumentPrinter {

    /**
     * Attribute keys read from the issue response by the static getters below. A missing key
     * yields null for the plugin type, 0 for the timeout and null for the transaction id.
     */
    public final static String PAYMENT_PLUGIN_TYPE_KEY = "pluginType";
    public final static String PAYMENT_PLUGIN_CANCEL_BUTTON_DISABLED_TIMEOUT = "cancelButtonDisabledTimeout";
    public final static String ELECTRONIC_PAYMENT_INTERNAL_TRANSACTION_ID_KEY = "internalTransactionId";

    /**
     * Used to run every task and to show the toasts and dialogs started directly by this class.
     */
    private Context context;
    private final List<PaymentMethod> paymentMethods;

    public DocumentHelper(Context context) {
        this.context = context;
        // Read once at construction; selectPaymentOrIssueInvoice branches on the size of this
        // list.
        paymentMethods = PosApplication.getInstance().getTransientStorageManager().getPaymentMethodEntityManager().findAll();
    }

    public void issueInvoice(final OrderPosEntry orderPosEntry, final Payments payments) {
        // Never skips the invalid-time check; the next overload decides from the settings whether
        // to print.
        issueInvoice(orderPosEntry.getId(), payments, false);
    }

    public void issueInvoice(final Long orderPosEntryId, final Payments payments, final boolean ignoreInvalidTime) {
        // Printing is the inverse of the issue-without-print setting, so a setting of true issues
        // the invoice without a receipt print.
        boolean printReceipt = !PosApplication.getInstance().getSettings().isIssueReceiptWithoutPrint();
        issueInvoice(orderPosEntryId, payments, ignoreInvalidTime, printReceipt);
    }

    public void issueInvoice(final Long orderPosEntryId, final Payments payments, final boolean ignoreInvalidTime, final boolean printReceipt) {
        // When the signed-in user needs working-hours validation, issuing waits for the result of
        // ValidateWorkingHoursTask.
        if (PosApplication.getInstance().getSignedInUser().isValidateWorkingHours()) {
            new ValidateWorkingHoursTask(context, new CsvTaskCallback() {
                @Override
                public void onTaskComplete(CsvResponse resp) {

                    WorkingHoursValidationResult result = ValidateWorkingHoursTask.getValidationResult(resp);
                    // There are three outcomes: valid issues at once; abort shows the message and
                    // reports failure; anything else asks the user to confirm a warning.
                    if (result.isValid()) {
                        issueInvoiceInternal(orderPosEntryId, payments, ignoreInvalidTime, printReceipt);
                    } else if (result.isAbortAction()) {
                        Toast.makeText(context, result.getMessage(), Toast.LENGTH_LONG).show();
                        performOnDocumentIssueFailed();
                    } else {
                        new ConfirmationDialogImpl(R.string.warning, result.getMessage(),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only the positive button goes on to issue. Any other
                                        // button ends in performOnDocumentIssueFailed, so the
                                        // subclass still gets one of its two hooks.
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            issueInvoiceInternal(orderPosEntryId, payments, ignoreInvalidTime, printReceipt);
                                        } else {
                                            performOnDocumentIssueFailed();
                                        }
                                    }
                                }).show(context);
                    }
                }

                @Override
                public void onTaskFailed(CsvResponse resp) {
                    // If the validation task itself fails, the invoice is not issued.
                    Toast.makeText(context, resp.getErrorMessage(), Toast.LENGTH_LONG).show();
                    performOnDocumentIssueFailed();
                }
            }).execute();
        } else {
            // Without validation, the invoice is issued straight away.
            issueInvoiceInternal(orderPosEntryId, payments, ignoreInvalidTime, printReceipt);
        }
    }

    private void issueInvoiceInternal(final Long orderPosEntryId, final Payments payments, final boolean ignoreInvalidTime, final boolean printReceipt) {
        new IssueInvoiceTask(context, new CsvTaskCallback() {
            @Override
            public void onTaskComplete(CsvResponse resp) {

                // This is null when the attribute is absent or names no constant. Null never
                // equals PaymentPluginType.ADYEN, so the device check alone never skips printing.
                PaymentPluginType paymentPluginType = getPaymentPluginType(resp);
                // Adyen payments on an Adyen S1F2 device are not printed here
                if (!printReceipt || (DeviceHelper.isAdyenS1F2() && paymentPluginType == PaymentPluginType.ADYEN)){
                    // only issue, but do not print
                    performAfterDocumentPrinted(getElectronicPaymentInternalTransactionId(resp), paymentPluginType, getTransactionCancelButtonDisabledTimeout(resp));
                } else {
                    // printing required - default action
                    printInvoice(resp);
                }
            }

            @Override
            public void onTaskFailed(CsvResponse resp) {
                // A blockSeconds attribute turns the failure into a timed retry. For example, "30"
                // shows a 30-second countdown and then issues again with ignoreInvalidTime set to
                // true.
                if (resp.getAttributes().containsKey("blockSeconds")) {
                    int blockSeconds = Integer.parseInt(resp.getAttributes().get("blockSeconds"));
                    showBlockedDialogAndRetry(blockSeconds, orderPosEntryId, payments);
                } else {
                    // Any other failure shows the server message and ends the flow.
                    Toast.makeText(context, resp.getErrorMessage(), Toast.LENGTH_LONG).show();
                    performOnDocumentIssueFailed();
                }
            }
        }, orderPosEntryId, payments, ignoreInvalidTime)
                .execute();
    }

    public void printInvoice(CsvResponse csvResponse) {
        // The invoice draft is rebuilt from the same response that carries the payment attributes.
        InvoiceDraftPrint invoiceDraftPrint = new InvoicePrintDeserializer(context).deserialize(csvResponse);

        final String electronicPaymentInternalTransactionId = getElectronicPaymentInternalTransactionId(csvResponse);
        final PaymentPluginType paymentPluginType = getPaymentPluginType(csvResponse);
        final int cancelButtonDisabledTimeout = getTransactionCancelButtonDisabledTimeout(csvResponse);

        // Stored before the print path is chosen, so the holder is updated even when only the
        // document id is sent to a remote printer.
        LastInvoiceHolder.getInstance().setLocalPrint(invoiceDraftPrint);

        // check whether remote printer must be used
        if (PosApplication.getInstance().shouldPrintRemotePrinter()) {
            // The remote path sends just the document id; the server-side PrintInvoiceTask does
            // the printing.
            Long documentId = invoiceDraftPrint.getDocumentId();
            printInvoiceOnRemotePrinter(context, documentId, new CsvTaskCallback() {
                @Override
                public void onTaskComplete(CsvResponse resp) {
                    try {
                        // Waits 300 ms after a successful remote print before the hook. The
                        // failure branch goes on without the pause, so a failed remote print does
                        // not stop the flow.
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    performAfterDocumentPrinted(electronicPaymentInternalTransactionId, paymentPluginType, cancelButtonDisabledTimeout);
                }

                @Override
                public void onTaskFailed(CsvResponse resp) {
                    performAfterDocumentPrinted(electronicPaymentInternalTransactionId, paymentPluginType, cancelButtonDisabledTimeout);
                }
            });
        } else  {
            // The local path shows a progress dialog and goes through printDocument, keeping the
            // payment details.
            printInvoice(invoiceDraftPrint, electronicPaymentInternalTransactionId, paymentPluginType, cancelButtonDisabledTimeout);
        }
    }

    public static PaymentPluginType getPaymentPluginType(CsvResponse csvResponse) {
        PaymentPluginType paymentPluginType = null;
        try {
            // valueOf throws on a null or unknown name, and that is swallowed to null. For
            // example, "ADYEN" gives PaymentPluginType.ADYEN and a missing key gives null.
            paymentPluginType = PaymentPluginType.valueOf(csvResponse.getAttributes().get(PAYMENT_PLUGIN_TYPE_KEY));
        } catch (Exception ignore) {
        }
        return paymentPluginType;
    }

    public static int getTransactionCancelButtonDisabledTimeout(CsvResponse csvResponse) {
        int timeout = 0;
        try {
            // A missing or non-numeric value leaves the timeout at 0; for example, "15" gives 15.
            timeout = Integer.parseInt(csvResponse.getAttributes().get(PAYMENT_PLUGIN_CANCEL_BUTTON_DISABLED_TIMEOUT));
        } catch (Exception ignore) {
        }
        return timeout;
    }

    public static String getElectronicPaymentInternalTransactionId(CsvResponse csvResponse) {
        // Returned as stored, or null when the response has no such attribute.
        String internalTransactionId = csvResponse.getAttributes().get(ELECTRONIC_PAYMENT_INTERNAL_TRANSACTION_ID_KEY);
        Log.d("DigitalPaymentDebug", "DocumentHelper.getElectronicPaymentInternalTransactionId() called for response with value" + internalTransactionId);
        return internalTransactionId;
    }

    /**
     * The context parameter hides the field; the only caller passes the field.
     */
    private void printInvoiceOnRemotePrinter(Context context, Long invoiceDraftId, CsvTaskCallback callback) {
        new PrintInvoiceTask(context, invoiceDraftId, callback)
                .execute();
    }

    public void issueDispatchDocument(final long orderPosEntryId) {
        new IssueDispatchDocumentTask(context, new CsvTaskCallback() {
            @Override
            public void onTaskComplete(CsvResponse resp) {
                // A dispatch document is always printed after issue, with no setting consulted.
                printDispatchDocument(IssueDispatchDocumentTask.getDispatchDocumentPrint(context, resp));
            }

            @Override
            public void onTaskFailed(CsvResponse resp) {
                Toast.makeText(context, resp.getErrorMessage(), Toast.LENGTH_LONG).show();
                performOnDocumentIssueFailed();
            }
        }, orderPosEntryId)
                .execute();
    }

    public void issueRepresentation(final long orderPosEntryId) {
        new IssueRepresentationTask(context, new CsvTaskCallback() {
            @Override
            public void onTaskComplete(CsvResponse resp) {
                // A representation is printed only when internal documents must be printed.
                // Otherwise the flow ends at once with no payment details, since a representation
                // carries no payment.
                if (PosApplication.getInstance().isPrintInternalDocument()) {
                    printRepresentation(IssueRepresentationTask.getRepresentationPrint(context, resp));
                } else {
                    performAfterDocumentPrinted(null, null, 0);
                }
            }

            @Override
            public void onTaskFailed(CsvResponse resp) {
                Toast.makeText(context, resp.getErrorMessage(), Toast.LENGTH_LONG).show();
                performOnDocumentIssueFailed();
            }
        }, orderPosEntryId)
                .execute();
    }

    /**
     * The caller's callback is told first on both outcomes. On success printing follows; on
     * failure the toast and performOnDocumentIssueFailed follow as well.
     */
    public void issueRoomCharge(final Long orderPosEntryId, final long roomId, final CsvTaskCallback taskCallback) {
        new IssueRoomChargeTask(context, new CsvTaskCallback() {
            @Override
            public void onTaskComplete(CsvResponse resp) {
                taskCallback.onTaskComplete(resp);
                printRoomCharge(IssueRoomChargeTask.getRoomChargeDraftPrint(context, resp));
            }

            @Override
            public void onTaskFailed(CsvResponse resp) {
                taskCallback.onTaskFailed(resp);
                Toast.makeText(context, resp.getErrorMessage(), Toast.LENGTH_LONG).show();
                performOnDocumentIssueFailed();
            }
        }, orderPosEntryId, roomId)
                .execute();
    }

    private void showBlockedDialogAndRetry(final int blockSeconds, final Long orderPosEntryId, final Payments payments) {
        // The dialog title is a literal string, while the message comes from resources.
        new CountdownTimerDialog("Blocked", R.string.blockDialogMessage, blockSeconds, new OnCountDownFinishListener() {
            @Override
            public void onFinish() {
                // The retry goes through the three-argument overload. It therefore runs the
                // working-hours check again and takes printing from the settings, not from the
                // original printReceipt.
                issueInvoice(orderPosEntryId, payments, true);
            }
        }).show(context);
    }

    public void printInvoice(InvoiceDraftPrint invoiceDraftPrint) {
        // Entry point for printing an existing draft with no payment details attached.
        printInvoice(invoiceDraftPrint, null, null, 0);
    }

    /**
     * @param invoiceDraftPrint invoice draft print to perform
     * @param internalPaymentTransactionId internal transaction id of an electronic payment (eg. Adyen), if any
     */
    private void printInvoice(InvoiceDraftPrint invoiceDraftPrint, final String internalPaymentTransactionId, final PaymentPluginType paymentPluginType, final int cancelButtonDisabledTimeout) {
        Log.d("DigitalPaymentDebug", "DocumentHelper.printInvoice() called value internalPaymentTransactionId " + internalPaymentTransactionId);
        // The dialog is indeterminate and not cancelable. Only the print callbacks or
        // DocumentPrintTaskHandler close it.
        final ProgressDialog progressDialog = ProgressDialog.show(context, context.getString(R.string.pleaseWait), context.getString(R.string.printingInvoice), true, false);
        printDocument(invoiceDraftPrint, progressDialog, internalPaymentTransactionId, paymentPluginType, cancelButtonDisabledTimeout);
    }

    public void selectPaymentOrIssueInvoice(final OrderPosEntry orderPosEntry) {
        // The whole order total is what must be paid.
        selectPaymentOrIssueInvoice(orderPosEntry.getId(), orderPosEntry.getTotalAmount());
    }

    public void selectPaymentOrIssueInvoice(final Long orderPosEntryId, final Money total) {
        // Starts with no payments already made.
        selectPaymentOrIssueInvoice(orderPosEntryId, total, new Payments());
    }

    public void selectPaymentOrIssueInvoice(final Long orderPosEntryId, final Money total, final Payments initialPayments) {
        boolean issueReceiptWithoutPrint = PosApplication.getInstance().getSettings().isIssueReceiptWithoutPrint();
        // With no payment methods, only an information dialog appears and neither completion hook
        // is called.
        if (paymentMethods.isEmpty()) {
            new OkDialogImpl(context.getString(R.string.selectPaymentType), context.getString(R.string.noPaymentTypesAvailable)).show(context);
        } else if (paymentMethods.size() == 1) {
            // With exactly one method, it pays the whole total and initialPayments is ignored. For
            // example, a total of 12.50 becomes one Payment of 12.50 in that method.
            Payments payments = new Payments();
            payments.addPayment(new Payment(paymentMethods.get(0), total));
            issueInvoice(orderPosEntryId, payments, false, !issueReceiptWithoutPrint);
        } else {
            // With two or more methods, the user chooses on SelectPaymentsActivity. The receipt
            // check box is offered only when issuing without print is the default.
            Intent intent = getSelectPaymentIntent(context, orderPosEntryId, total, initialPayments, issueReceiptWithoutPrint);
            startSelectPaymentsActivity(intent);
        }
    }

    /**
     * Money and Payments are put as extras, so the selection screen receives them under these
     * keys.
     */
    public static Intent getSelectPaymentIntent(Context context, Long orderPosEntryId, Money total, Payments initialPayments, boolean showPrintReceiptCheckBox) {
        Intent intent = new Intent(context, SelectPaymentsActivity.class);
        intent.putExtra("paymentsOrderId", orderPosEntryId);
        intent.putExtra("paymentsOrderTotalMoney", total);
        intent.putExtra("initialPayments", initialPayments);
        intent.putExtra("showPrintReceiptCheckBox", showPrintReceiptCheckBox);
        return intent;
    }

    /**
     * The subclass starts the selection screen; issuing after a choice happens outside this class.
     */
    protected abstract void startSelectPaymentsActivity(Intent intent);

    public Context getContext() {
        return context;
    }

    @Override
    public void printDocument(SalesDocumentDraftPrint salesDocumentDraftPrint, ProgressDialog progressDialog) {
        // Document prints that carry no payment use null, null and 0 for the payment details.
        printDocument(salesDocumentDraftPrint, progressDialog, null, null, 0);
    }

    @Override
    public void printDocument(final SalesDocumentDraftPrint salesDocumentDraftPrint, final ProgressDialog progressDialog, final String internalPaymentTransactionId, final PaymentPluginType paymentPluginType, final int cancelButtonDisabledTimeout) {

        // On an isAdyenS1F2 device, or when the draft asks for the API printer, printing is done
        // by server tasks using only the document id, and the local printer is not used.
        if (DeviceHelper.isAdyenS1F2() || salesDocumentDraftPrint.isAdyenApiPrinter()) {

            CsvTaskCallback callback = new CsvTaskCallback() {
                @Override
                public void onTaskComplete(CsvResponse resp) {
                    // Both outcomes close the dialog and go on to the hook, so a failed print on
                    // this path is never retried.
                    progressDialog.dismiss();
                    performAfterDocumentPrinted(internalPaymentTransactionId, paymentPluginType, cancelButtonDisabledTimeout);
                }

                @Override
                public void onTaskFailed(CsvResponse resp) {
                    progressDialog.dismiss();
                    performAfterDocumentPrinted(internalPaymentTransactionId, paymentPluginType, cancelButtonDisabledTimeout);
                }
            };

            // Checked in this order: invoices and dispatch documents have their own tasks, and
            // every other draft type uses PrintDocumentTask.
            if (salesDocumentDraftPrint instanceof InvoiceDraftPrint) {
                new PrintInvoiceTask(context, salesDocumentDraftPrint.getDocumentId(), callback).execute();
            } else if (salesDocumentDraftPrint instanceof DispatchDocumentDraftPrint) {
                new PrintDispatchDocumentTask(context, callback, salesDocumentDraftPrint.getDocumentId()).execute();
            } else {
                new PrintDocumentTask(context, callback, salesDocumentDraftPrint.getDocumentId()).execute();
            }
        } else {
            // Otherwise the document is printed locally on the configured printer. The handler
            // holds the helper and dialog only through weak references.
            PrintTask printTask = new PrintTask(new DocumentPrintTaskHandler(this, progressDialog, salesDocumentDraftPrint, internalPaymentTransactionId, paymentPluginType, cancelButtonDisabledTimeout));
            // PrintJob pairs the printer that PrinterFactory gives for this context with the
            // draft. The result reaches handleOk or handleError of the handler.
            printTask.execute(new PrintJob(PrinterFactory.getPrinter(context), salesDocumentDraftPrint));
        }
    }

    public void printDispatchDocument(DispatchDocumentDraftPrint dispatchDocumentDraftPrint) {
        final ProgressDialog progressDialog = ProgressDialog.show(context, context.getString(R.string.pleaseWait), context.getString(R.string.printingDispatchDocument), true, false);
        // Dispatch documents carry no payment details into the hook.
        printDocument(dispatchDocumentDraftPrint, progressDialog);
    }

    public void printRepresentation(RepresentationDraftPrint representationDraftPrint) {
        final ProgressDialog progressDialog = ProgressDialog.show(context, context.getString(R.string.pleaseWait), context.getString(R.string.printingRepresentation), true, false);
        // Shows its own progress dialog, which the print path later dismisses.
        printDocument(representationDraftPrint, progressDialog);
    }

    public void printRoomCharge(RoomChargeDraftPrint roomChargeDraftPrint) {
        final ProgressDialog progressDialog = ProgressDialog.show(context, context.getString(R.string.pleaseWait), context.getString(R.string.printingRoomCharge), true, false);
        // Room-charge drafts print with no payment details.
        printDocument(roomChargeDraftPrint, progressDialog);
    }

    public void issueInvoiceWithCashPaymentMethod(final Long orderPosEntryId, final Money total) {
        Payments payments = new Payments();
        // Pays the full total in cash without showing the selection screen; whether to print comes
        // from the settings.
        payments.addPayment(new Payment(CashPaymentMethodProvider.getInstance().getCashPaymentMethod(), total));
        issueInvoice(orderPosEntryId, payments, false);
    }

    public void issueDocument(DocumentType documentType, Long orderPosEntryId, Money total, Payments payments) {
        // Only these three types are handled. Any other value does nothing and calls no hook, and
        // payments matter only for invoices, as initial payments.
        switch (documentType) {
            case INVOICE:
                selectPaymentOrIssueInvoice(orderPosEntryId, total, payments);
                break;
            case REPRESENTATION:
                issueRepresentation(orderPosEntryId);
                break;
            case DISPATCH_DOCUMENT:
                issueDispatchDocument(orderPosEntryId);
                break;
        }
    }

    public void printOrder(final Context context, final OrderPosEntry orderPosEntry) {
        // Uses the context passed in, not the field, for the task and its dialogs. A failure still
        // reports performOnDocumentIssueFailed.
        new PrintSalesOrderTask(context, new CsvTaskCallback() {
            @Override
            public void onTaskComplete(CsvResponse resp) {
                // The order draft is printed like any other document, with no payment details.
                SalesOrderDraftPrint salesOrderDraftPrint = PrintSalesOrderTask.getSalesOrderPrint(context, resp);
                final ProgressDialog progressDialog = ProgressDialog.show(context, context.getString(R.string.pleaseWait), context.getString(R.string.printingSalesOrder), true, false);
                printDocument(salesOrderDraftPrint, progressDialog);
            }

            @Override
            public void onTaskFailed(CsvResponse resp) {
                Toast.makeText(context, resp.getErrorMessage(), Toast.LENGTH_LONG).show();
                performOnDocumentIssueFailed();
            }
        }, orderPosEntry.getId()).execute();
    }

    /**
     * Receives the result of a local print job. The helper and dialog are held weakly, so a running
     * job does not keep them reachable. The print and the payment details are plain fields because
     * they must survive until a retry or performAfterDocumentPrinted.
     */
    public static class DocumentPrintTaskHandler extends TaskHandler {

        /**
         * Read when the print result arrives, which may be after the helper's screen has gone.
         */
        private final WeakReference<DocumentPrinter> helperWeakReference;
        private final WeakReference<ProgressDialog> progressDialogWeakReference;
        /**
         * The same draft and payment details are reused for a retry, so they are kept as strong
         * fields.
         */
        private final SalesDocumentDraftPrint salesDocumentDraftPrint;
        private final String internalPaymentTransactionId;
        private final PaymentPluginType paymentPluginType;
        private final int cancelButtonDisabledTimeout;

        public DocumentPrintTaskHandler(DocumentPrinter helper, ProgressDialog progressDialog, SalesDocumentDraftPrint salesDocumentDraftPrint) {
            // Used where no payment is involved.
            this(helper, progressDialog, salesDocumentDraftPrint, null, null, 0);
        }

        public DocumentPrintTaskHandler(DocumentPrinter helper, ProgressDialog progressDialog, SalesDocumentDraftPrint salesDocumentDraftPrint, String internalPaymentTransactionId, final PaymentPluginType paymentPluginType, final int cancelButtonDisabledTimeout) {
            this.helperWeakReference = new WeakReference<>(helper);
            this.progressDialogWeakReference = new WeakReference<>(progressDialog);
            this.salesDocumentDraftPrint = salesDocumentDraftPrint;
            this.internalPaymentTransactionId = internalPaymentTransactionId;
            this.paymentPluginType = paymentPluginType;
            this.cancelButtonDisabledTimeout = cancelButtonDisabledTimeout;
            Log.d("DigitalPaymentDebug", "DocumentPrintTaskHandler internalPaymentTransactionId set to " + internalPaymentTransactionId);
        }

        @Override
        public void handleError() {
            // The progress dialog is closed before the retry question appears in the helper's
            // context.
            progressDialogWeakReference.get().dismiss();
            new ConfirmationDialogImpl(R.string.printer, R.string.printTaskFailedDoYouWantToRetry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Fetched at click time, since the weak reference may have changed since the
                    // handler was built.
                    DocumentPrinter helper = helperWeakReference.get();
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // A retry shows a new progress dialog and goes back into printDocument.
                        // printDocument picks the print path again and builds a new handler, so
                        // each failure asks again.
                        final ProgressDialog progressDialog = ProgressDialog.show(helper.getContext(), helper.getContext().getString(R.string.pleaseWait), helper.getContext().getString(R.string.retryingToPrint), true, false);
                        Log.d("DigitalPaymentDebug", "DocumentPrintTaskHandler in error handling (POSITIVE) obtaining internalPaymentTransactionId " + internalPaymentTransactionId);
                        helper.printDocument(salesDocumentDraftPrint, progressDialog, internalPaymentTransactionId, paymentPluginType, cancelButtonDisabledTimeout);
                    } else {
                        Log.d("DigitalPaymentDebug", "DocumentPrintTaskHandler in error handling (NEGATIVE) obtaining internalPaymentTransactionId " + internalPaymentTransactionId);
                        // Declining the retry still continues the flow with the payment details,
                        // leaving the document unprinted.
                        helper.performAfterDocumentPrinted(internalPaymentTransactionId, paymentPluginType, cancelButtonDisabledTimeout);
                    }
                }
            }).show(helperWeakReference.get().getContext());
        }

        @Override
        public void handleOk() {
            progressDialogWeakReference.get().dismiss();
            final DocumentPrinter helper = helperWeakReference.get();
            // When the draft needs its print counter handled, the counter is increased on the
            // server before the hook.
            if (salesDocumentDraftPrint.mustHandlePrintCounter()) {
                new IncreaseInvoicePrintCounterTask(helper.getContext(), new CsvTaskCallback() {
                    @Override
                    public void onTaskComplete(CsvResponse resp) {
                        Log.d("DigitalPaymentDebug", "DocumentPrintTaskHandler after increase print counter obtaining internalPaymentTransactionId " + internalPaymentTransactionId);
                        helper.performAfterDocumentPrinted(internalPaymentTransactionId, paymentPluginType, cancelButtonDisabledTimeout);
                    }

                    @Override
                    public void onTaskFailed(CsvResponse resp) {
                        // If the counter increase fails, the hook runs only after the user closes
                        // the error dialog.
                        new OkDialogImpl(R.string.error, R.string.canNotIncreaseInvoicePrintCounter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d("DigitalPaymentDebug", "DocumentPrintTaskHandler after increase print counter FAILED obtaining internalPaymentTransactionId " + internalPaymentTransactionId);
                                helper.performAfterDocumentPrinted(internalPaymentTransactionId, paymentPluginType, cancelButtonDisabledTimeout);
                            }
                        }).show(helper.getContext());
                    }
                }, salesDocumentDraftPrint.getDocumentId()).execute();
            } else {
                Log.d("DigitalPaymentDebug", "DocumentPrintTaskHandler on OK obtaining internalPaymentTransactionId " + internalPaymentTransactionId);
                // Without a counter, the hook runs right after a successful print.
                helper.performAfterDocumentPrinted(internalPaymentTransactionId, paymentPluginType, cancelButtonDisabledTimeout);
            }
        }
    }

    /**
     * Called when the document flow ends: printed, left unprinted by setting, or with the print
     * failed or declined. It receives the payment details from the invoice response, or null, null
     * and 0.
     */
    public abstract void performAfterDocumentPrinted(String electronicPaymentInternalTransactionId, PaymentPluginType paymentPluginType, int cancelButtonDisabledTimeout);

    /**
     * Called when issuing cannot go ahead: validation aborted, declined or failed, an issue task
     * failed, or an order print could not be fetched.
     */
    public abstract void performOnDocumentIssueFailed();
}
