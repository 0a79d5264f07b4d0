/*
 * Runs the waiting screen for an electronic payment whose transaction already exists, identified
 * by the plugin type, internal transaction id and cancel delay passed as intent extras. After
 * start-up it polls the transaction status about once a second: each status task reports to
 * processResponse, which either schedules the next poll or handles a final state. While the state
 * is pending, the screen shows the token and total, optionally prints the token, and runs a
 * countdown. Paid and cancelled states stop polling and the countdown, store the slip and may
 * print it, then show a closing dialog. The activity finishes with RESULT_OK, RESULT_CANCELED or
 * RESULT_TIMEOUT. The flags tokenShown, tokenPrinted, pollingPaused and finalStatusHandled persist
 * across responses so each one-time step runs once.
 */
package si.quasara.androidpos.activity.order;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import si.quasara.android.commons.DeviceHelper;
import si.quasara.android.commons.barcodes.QrCode;
import si.quasara.android.commons.data.Money;
import si.quasara.android.commons.datetime.DateUtils;
import si.quasara.android.commons.gui.ConfirmationDialog;
import si.quasara.android.commons.gui.OkDialog;
import si.quasara.android.commons.i18n.I18n;
import si.quasara.android.commons.printer.PrintJob;
import si.quasara.android.commons.printer.PrinterFactory;
import si.quasara.android.commons.printer.prints.DigitalPaymentDraftPrint;
import si.quasara.android.commons.printer.prints.SalesDocumentDraftPrint;
import si.quasara.android.commons.task.PrintTask;
import si.quasara.android.commons.utils.StringUtils;
import si.quasara.androidpos.DocumentHelper;
import si.quasara.androidpos.DocumentPrinter;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.barcode.MappsyQrCode;
import si.quasara.androidpos.data.PaymentPluginType;
import si.quasara.androidpos.gui.ConfirmationDialogImpl;
import si.quasara.androidpos.paymentplugins.ElectronicPaymentSlip;
import si.quasara.androidpos.paymentplugins.PaymentTransactionData;
import si.quasara.androidpos.paymentplugins.PrintSlipCallback;
import si.quasara.androidpos.paymentplugins.SlipPrinter;
import si.quasara.androidpos.paymentplugins.StartDelayedTransactionTask;
import si.quasara.androidpos.paymentplugins.Status;
import si.quasara.androidpos.paymentplugins.StatusDeserializer;
import si.quasara.androidpos.paymentplugins.TransactionState;
import si.quasara.androidpos.printer.LastSlipHolder;
import si.quasara.androidpos.printer.prints.ElectronicPaymentDraftPrintFactory;
import si.quasara.androidpos.task.DocumentDraftPrintBuilder;
import si.quasara.androidpos.task.GetPaymentTransactionStatusTask;
import si.quasara.androidpos.task.InvoicePrintDeserializer;
import si.quasara.androidpos.task.RetrieveReceiptForTipTask;
import si.quasara.androidpos.task.VoidDigitalPaymentTask;
import si.quasara.androidpos.task.csv.CsvResponse;
import si.quasara.androidpos.task.csv.CsvTaskCallback;

public class DigitalPaymentActivity extends Activity implements DocumentPrinter {

    /**
     * Public request code and extra keys that callers use when starting this activity and reading
     * its result.
     */
    public static final int ACTIVITY_REQUEST_CODE = 8762;
    public static final String PLUGIN_TYPE = "digitalPaymentPluginType";
    public static final String INTERNAL_TRANSACTION_ID = "internalTransactionId";
    public static final String CANCEL_BUTTON_DISABLED_TIMEOUT = "cancelButtonDisabledTimeout";
    /**
     * Delay between the end of one status response and the start of the next status task.
     */
    private static final int STATUS_POLLING_MILLIS = 1000;
    /**
     * Result code set when the countdown runs out, distinct from RESULT_OK and RESULT_CANCELED.
     */
    public static final int RESULT_TIMEOUT = 999;
    public static final SimpleDateFormat DATE_FORMAT = InvoicePrintDeserializer.DATE_FORMAT;

    private PaymentPluginType paymentPluginType;
    /**
     * Handler on the main looper, so the delayed poll and the new status task start on the UI
     * thread.
     */
    private Handler statusPollingHandler = new Handler(Looper.getMainLooper());
    /**
     * The same runnable instance is always posted, which lets stopConfirmationPolling remove a
     * pending poll with removeCallbacks.
     */
    private Runnable statusPollingRunnable = () -> {
        this.task = getStatusTask();
        this.task.execute();
    };
    private GetPaymentTransactionStatusTask task;

    private StatusDeserializer statusDeserializer;
    private String internalTransactionId;
    private boolean tokenPrinted = false;
    private boolean tokenShown = false;
    /**
     * While true, pollTransactionStatus schedules nothing; set in onPause and while a void is
     * running, cleared in onResume.
     */
    private boolean pollingPaused = false;
    /**
     * Set once a paid or cancelled state has been handled, so a repeated final response doesn't
     * print or show dialogs twice.
     */
    private boolean finalStatusHandled = false;

    private CountDownTimer timer;
    private TextView countdown;
    /**
     * Counts UNKNOWN responses over the whole screen and is never reset, so after the limit every
     * further UNKNOWN asks the user again.
     */
    private int unknownStatusCounter = 0;
    private static final int UNKNOWN_STATUS_LIMIT = 15;
    /**
     * Seconds after startTimestamp during which cancelling is refused; 0 (the default) allows it
     * at once.
     */
    private int cancelButtonDisabledTimeout = 0;
    private Date startTimestamp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_digital_payment);
        Log.d("DigitalPaymentDebug", "Creating DigitalPaymentActivity");
        statusDeserializer = new StatusDeserializer();

        // Reference point for the cancel delay in cancelClicked.
        startTimestamp = new Date();

        // fillData is false when extras or the transaction id are missing; the activity then
        // closes with no result set.
        if (fillData(getIntent().getExtras())) {
            setupUi();
            // Polling starts before the transaction is started here, so the first responses are
            // expected to report INITIALIZING.
            startConfirmationPolling();
            // The transaction is started from this activity only when settings say the terminal is
            // this device and DeviceHelper's device check is false; otherwise it is assumed to be
            // started elsewhere.
            if (PosApplication.getInstance().getSettings().isSameDeviceAsPaymentTerminal() && !DeviceHelper.isAdyenS1F2()) {
                new StartDelayedTransactionTask(this, paymentPluginType, internalTransactionId, new CsvTaskCallback() {
                    @Override
                    public void onTaskComplete(CsvResponse response) {

                    }

                    @Override
                    public void onTaskFailed(CsvResponse response) {
                        // A failed start shows the error and closes the screen once it is
                        // dismissed.
                        new OkDialog("Napaka", response.getErrorMessage(), true, (dialog, which) -> {
                            finish();
                        }).show(DigitalPaymentActivity.this);
                    }
                }).execute();
            }
        } else {
            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming lifts the pause and schedules a poll one second later.
        pollingPaused = false;
        pollTransactionStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pollingPaused = true;
    }

    @Override
    public void onBackPressed() {
        // Back does nothing unless the cancel button is visible, and super is never called, so
        // back alone can't leave the screen during a payment.
        if (findCancelButton().getVisibility() == View.VISIBLE) {
            cancelClicked(null);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops any pending poll, running status task and countdown, so none of them calls back
        // after the activity is gone.
        stopConfirmationPolling();
        stopCountdown();
        super.onDestroy();
    }

    public void cancelClicked(View view) {
        // Example: with a delay of 30 and a press 12 seconds after start, the active time is still
        // ahead, so a warning with the remaining seconds is shown instead of a void.
        Date cancelButtonActiveStartTimestamp = DateUtils.addSeconds(startTimestamp, cancelButtonDisabledTimeout);
        Date now = new Date();

        // A device check in DeviceHelper skips the delay, allowing cancellation at any time on
        // that device.
        if (!DeviceHelper.isAdyenAMS1() && now.before(cancelButtonActiveStartTimestamp)) {
            String title = getString(R.string.warning);
            String message = getString(R.string.electronic_payment_cancellation_not_possible, String.valueOf(DateUtils.getSecondsDiff(now, cancelButtonActiveStartTimestamp)));
            new OkDialog(title, message).show(this);
        } else {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // Disabling the button and pausing polling keep a second void or a new
                        // poll from starting while the void runs.
                        findViewById(R.id.cancel).setEnabled(false);
                        pollingPaused = true;
                        getVoidTask().execute();
                    }
                }
            };
            new ConfirmationDialogImpl(R.string.warning, R.string.electronic_payment_confirm_cancellation, listener).show(this);
        }
    }

    private void setupUi() {
        // Until the first pending response, only the initializing text is shown; cancel, total and
        // date stay hidden.
        findDescriptionView().setText(R.string.initializing_payment_transaction);
        findCancelButton().setVisibility(View.GONE);
        findTotalView().setVisibility(View.GONE);
        findDateView().setVisibility(View.GONE);
    }

    private TextView findTotalView() {
        return findViewById(R.id.total);
    }

    private Button findCancelButton() {
        return findViewById(R.id.cancel);
    }

    private TextView findDescriptionView() { return findViewById(R.id.description); }

    private TextView findDateView() { return findViewById(R.id.date); }

    /**
     * Shows the plugin description, total, start date and cancel button; the token itself is shown
     * only when the data says the token is to be printed.
     */
    private void showToken(PaymentTransactionData data) {
        setDescription();

        if (data.isShouldPrintToken()) {
            showTokenValue(data);
        }

        TextView totalView = findTotalView();
        totalView.setText(getResources().getString(R.string.for_payment) + " " + I18n.i18n(data.getGrossTotal()));
        totalView.setVisibility(View.VISIBLE);

        TextView dateView = findDateView();
        dateView.setText(getResources().getString(R.string.date) + " " + DATE_FORMAT.format(data.getTransactionStartTimestamp()));
        dateView.setVisibility(View.VISIBLE);

        // Whether the transaction can be cancelled comes from the server data, and this also
        // enables the back button.
        findCancelButton().setVisibility(data.isCancellable() ? View.VISIBLE : View.GONE);
    }

    private void setDescription() {
        TextView view = findViewById(R.id.description);

        // Plugin types without a case keep the current description text.
        switch (paymentPluginType) {
            case ADYEN:
                view.setText(R.string.adyen_description);
                break;
            case VALU:
                view.setText(R.string.epos_description);
                break;
            case MBILLS:
                view.setText(R.string.mbills_description);
                break;
            case BANKART:
                view.setText(R.string.bankart_description);
                break;
            case GOCRYPTO:
                view.setText(R.string.go_crypto_description);
                break;
        }
    }

    private boolean fillData(Bundle extras) {
        if (extras != null) {
            paymentPluginType = (PaymentPluginType) extras.getSerializable(PLUGIN_TYPE);
            internalTransactionId = extras.getString(INTERNAL_TRANSACTION_ID);
            cancelButtonDisabledTimeout = extras.getInt(CANCEL_BUTTON_DISABLED_TIMEOUT, 0);
        }
        // Only the transaction id decides success; a missing plugin type or timeout is not checked
        // here.
        return internalTransactionId != null;
    }

    /**
     * Creates the timer only once; later pending responses keep the running countdown instead of
     * restarting it.
     */
    private synchronized void startCountdown(final PaymentTransactionData data) {
        if (timer == null) {
            countdown = findViewById(R.id.countdown);
            // Example: a timeout of 125 seconds gives a 125000 ms timer; the first tick shows 125
            // s as 2 minutes and 5 seconds, "2:05".
            timer = new CountDownTimer(data.getTimeoutSeconds() * 1000, 1000) {
                public void onTick(long millisUntilFinished) {
                    long seconds = millisUntilFinished / 1000;
                    long minutes = seconds / 60;
                    seconds = seconds % 60;

                    countdown.setText(String.format(Locale.getDefault(), "%01d:%02d", minutes, seconds));
                }

                @Override
                public void onFinish() {
                    // On expiry the screen closes with RESULT_TIMEOUT without voiding the
                    // transaction.
                    setResult(RESULT_TIMEOUT);
                    finish();
                }
            }.start();
        }
    }

    private void stopCountdown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private synchronized void showTokenValue(final PaymentTransactionData data) {
        String tokenValue = data.getTokenValue();

        // With an empty token nothing is hidden, and tokenShown stays false, so showToken runs
        // again on the next pending response.
        if (StringUtils.isEmptyOrNull(tokenValue)) {
            return;
        }

        // The logo, text and QR views are hidden first; each plugin type then makes visible only
        // the views it uses, and other types show none.
        ImageView logoView = findViewById(R.id.providerLogo);
        logoView.setVisibility(View.GONE);
        TextView tokenView = findViewById(R.id.token);
        tokenView.setVisibility(View.GONE);
        ImageView qrView = findViewById(R.id.qrCode);
        qrView.setVisibility(View.GONE);

        switch (paymentPluginType) {
            case VALU:
                showQrCode(qrView, new MappsyQrCode(tokenValue));
                showTextCode(tokenView,  tokenValue);
                break;
            case MBILLS:
                showQrCode(qrView, new QrCode(tokenValue));
                break;
            case GOCRYPTO:
                // Spaces in the token are replaced with underscores before QR encoding for this
                // plugin type.
                showQrCode(qrView, new QrCode(tokenValue.replace(" ", "_")));
                logoView.setImageDrawable(getResources().getDrawable(R.drawable.go_crypto_logo));
                logoView.setVisibility(View.VISIBLE);
                break;
        }

        tokenShown = true;
    }

    private void showQrCode(ImageView view, QrCode qrCode) {
        view.setImageBitmap(qrCode.generateBitmap());
        view.setVisibility(View.VISIBLE);
    }

    private void showTextCode(TextView view, String code) {
        view.setText(code);
        view.setVisibility(View.VISIBLE);
    }

    private void printToken(PaymentTransactionData data) {
        final DigitalPaymentDraftPrint print = getDigitalPaymentPrint(this, data);

        // Indeterminate, non-cancelable progress dialog, passed to the print task handler with the
        // print.
        final ProgressDialog progressDialog =
                ProgressDialog.show(this, getString(R.string.pleaseWait),
                        getString(R.string.printingDigitalPayment), true, false);

        DocumentHelper.DocumentPrintTaskHandler taskHandler =
                new DocumentHelper.DocumentPrintTaskHandler(this, progressDialog, print);
        PrintTask task = new PrintTask(taskHandler);
        task.execute(new PrintJob[]{new PrintJob(PrinterFactory.getPrinter(this), print)});

        // Marked as printed when the print task is started, not when it finishes, so a following
        // pending response won't start a second print.
        tokenPrinted = true;
    }

    /**
     * Builds the token draft print through the same builder used for documents by filling a fresh
     * CsvResponse with a placeholder id "0", the total's currency code and the formatted start
     * timestamp.
     */
    private DigitalPaymentDraftPrint getDigitalPaymentPrint(Context context, PaymentTransactionData data) {
        CsvResponse response = new CsvResponse();
        Map<String, String> map = response.getAttributes();

        Money grossTotal = data.getGrossTotal();

        map.put("id", "0");
        map.put("currencyCode", grossTotal.getCurrency().getCode());
        map.put("documentTimestampString", DATE_FORMAT.format(data.getTransactionStartTimestamp()));

        // The draft type is chosen by plugin type; the token and the localized gross total are set
        // on it directly.
        DigitalPaymentDraftPrint print = ElectronicPaymentDraftPrintFactory.getDraftPrint(context, paymentPluginType);
        print.setTokenValue(data.getTokenValue());
        print.setLocalizedGrossTotal(I18n.i18n(grossTotal, true));

        return (DigitalPaymentDraftPrint) new DocumentDraftPrintBuilder<>().createPrint(response, print);
    }

    /**
     * The first status task starts at once; later ones come from statusPollingRunnable after each
     * response.
     */
    private void startConfirmationPolling() {
        task = getStatusTask();
        task.execute();
    }

    private void stopConfirmationPolling() {
        statusPollingHandler.removeCallbacks(statusPollingRunnable);

        if (task != null) {
            // Cancelling the running task stops a response already in flight from re-arming
            // polling.
            task.cancel(true);
            task = null;
        }
    }

    /**
     * Each non-final response calls this, so at most one delayed poll is scheduled per handled
     * response.
     */
    private void pollTransactionStatus() {
        if (pollingPaused) {
            return;
        }
        statusPollingHandler.postDelayed(statusPollingRunnable, STATUS_POLLING_MILLIS);
    }

    private GetPaymentTransactionStatusTask getStatusTask() {
        return new GetPaymentTransactionStatusTask(this, new CsvTaskCallback() {
            @Override
            public void onTaskComplete(CsvResponse response) {
                processResponse(response);
            }

            @Override
            public void onTaskFailed(CsvResponse response) {
                // Any communication failure while polling ends the screen as cancelled once the
                // error dialog is dismissed.
                new OkDialog("Napaka", "Prišlo je do napake pri komunikaciji z Advantikom.", true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishWithCancel();
                    }
                }).show(DigitalPaymentActivity.this);
            }
        }, internalTransactionId);
    }

    private  VoidDigitalPaymentTask getVoidTask() {
        return new VoidDigitalPaymentTask(this, new CsvTaskCallback() {
            @Override
            public void onTaskComplete(CsvResponse response) {
                // Whatever the void result, polling and the countdown are stopped first so no
                // status or timeout can finish the screen in the meantime.
                stopConfirmationPolling();
                stopCountdown();

                if (!isSuccessful(response)) {
                    showVoidErrorThenCancel();
                } else {
                    finishWithCancel();
                }
            }

            private boolean isSuccessful(CsvResponse response) {
                Map<String, String> map = response.getAttributes();
                if (map.containsKey("successfully")) {
                    return Boolean.parseBoolean(map.get("successfully"));
                }
                // A missing "successfully" attribute counts as success. Any value other than
                // "true" (ignoring case) counts as failure. Both outcomes finish with
                // RESULT_CANCELED, a failure once its message is acknowledged.
                return true;
            }

            @Override
            public void onTaskFailed(CsvResponse response) {
                stopConfirmationPolling();
                stopCountdown();
                showVoidErrorThenCancel();
            }

            // the screen closes as cancelled once the error is acknowledged
            private void showVoidErrorThenCancel() {
                new OkDialog("Napaka", "Prišlo je do napake pri preklicu transakcije.", true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishWithCancel();
                    }
                }).show(DigitalPaymentActivity.this);
            }
        }, internalTransactionId);
    }

    /**
     * Maps each status to its next step: keep polling, show token, or handle a final state;
     * state-specific data comes from the same deserialized status.
     */
    private synchronized void processResponse(CsvResponse response) {
        Status status = statusDeserializer.deserialize(response);
        PaymentTransactionData data = status.getTransactionData();

        switch (status.getTransactionState()) {
            case INITIALIZING:
                pollTransactionStatus();
                break;
            case INITIALIZATIONERROR:
                // An initialization error is final: polling is not rescheduled and the screen
                // closes as cancelled after the message.
                new OkDialog("Nuspela transakcija", getMessageFromStatus(status), true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishWithCancel();
                    }
                }).show(this);
                break;
            case PENDING:
                // On each pending response the token is shown and printed only once, the countdown
                // is started only once, and polling continues.
                ensureTokenShown(data);
                ensureTokenPrinted(data);
                startCountdown(data);
                pollTransactionStatus();
                break;
            case CANCELLED:
                handleTransactionCancelled(status, data);
                break;
            case PAID:
                handlePaidStatus(status);
                break;
            case VOIDED:
                // A voided transaction closes the screen as cancelled without a dialog.
                finishWithCancel();
                break;
            case UNKNOWN:
                unknownStatusCounter++;
                // Example: responses 1 to 15 that are UNKNOWN just poll again; the 16th shows a
                // dialog where the positive answer closes the screen and the other answer resumes
                // polling.
                if (unknownStatusCounter > UNKNOWN_STATUS_LIMIT) {
                    new ConfirmationDialog("Neznan status", "Stanje transakcije je neznano. Kot kaže je prišlo do napake pri komunikaciji. Želite prekiniti preverjanje stanja?", false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                finishWithCancel();
                            } else {
                                pollTransactionStatus();
                            }
                        }
                    }).show(this);
                } else {
                    pollTransactionStatus();
                }
                break;
            default:
                // Any other state keeps polling without a UI change.
                pollTransactionStatus();
                break;
        }
    }

    /**
     * Returns the server message for an initialization error, falling back to a text chosen by
     * plugin type when it is null or empty; other states yield an empty string.
     */
    private String getMessageFromStatus(Status status) {
        if (status.getTransactionState() == TransactionState.INITIALIZATIONERROR) {
            String message = status.getMessage();
            if (message == null || message.isEmpty()) {
                if (paymentPluginType == PaymentPluginType.BANKART || paymentPluginType == PaymentPluginType.ADYEN) {
                    message = "Začetek transakcije ni uspel. Preverite ali je terminal prižgan in ne izvaja druge transakcije.";
                } else {
                    message = "Začetek transakcije ni uspel. Proces plačila prekinjen.";
                }
            }
            return message;
        }
        return "";
    }

    private synchronized void handleTransactionCancelled(Status status, PaymentTransactionData data) {
        if (finalStatusHandled) {
            return;
        }

        // Polling and the countdown stop, and the countdown views are hidden, before the slip is
        // handled.
        stopConfirmationPolling();
        stopCountdown();
        findViewById(R.id.countdown).setVisibility(View.GONE);
        findViewById(R.id.countdownLabel).setVisibility(View.GONE);

        ElectronicPaymentSlip slip = status.getElectronicPaymentSlip();
        // Only a present slip replaces the stored last slip.
        if (slip != null) {
            LastSlipHolder.getInstance().setSlip(slip, internalTransactionId);
        }

        if (data.isShouldPrintSlip()) {
            // When a slip is printed, the dialog is shown from the print callback, so it appears
            // after printing.
            printSlip(slip, () -> showTransactionCancelledDialog());
        } else {
            showTransactionCancelledDialog();
        }

        // Set after the print and dialog have been started, which is enough because later
        // responses are no longer polled.
        finalStatusHandled = true;
    }

    private void showTransactionCancelledDialog() {
        new OkDialog("Transakcija prekinjena", "Transakcija je bila prekinjena.", true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishWithCancel();
            }
        }).show(DigitalPaymentActivity.this);
    }

    private synchronized void handlePaidStatus(final Status status) {
        if (finalStatusHandled) {
            return;
        }

        stopConfirmationPolling();
        stopCountdown();
        findViewById(R.id.countdown).setVisibility(View.GONE);
        findViewById(R.id.countdownLabel).setVisibility(View.GONE);

        final PaymentTransactionData data = status.getTransactionData();
        ElectronicPaymentSlip slip = status.getElectronicPaymentSlip();

        // The slip is stored as the last slip for this internal transaction id before any
        // printing.
        LastSlipHolder.getInstance().setSlip(slip, internalTransactionId);
        if (data.isShouldPrintSlip()) {
            // As with cancellation, the paid dialog waits for the slip print callback when a slip
            // is printed.
            printSlip(slip, () -> showPaidDialogAndPrintTipReceiptIfNecessary(status, data));
        } else {
            showPaidDialogAndPrintTipReceiptIfNecessary(status, data);
        }

        finalStatusHandled = true;
    }

    private void printSlip(ElectronicPaymentSlip slip, PrintSlipCallback callback) {
        SlipPrinter printer = SlipPrinter.getInstance();
        printer.print(slip, callback, internalTransactionId, this);
    }

    private void showPaidDialogAndPrintTipReceiptIfNecessary(final Status status, final PaymentTransactionData data) {
        new OkDialog("Plačilo izvedeno", "Plačilo je bilo izvedeno." + getTipLabel(data), true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A separate receipt for the tip is fetched only when it must be issued and a tip
                // is part of the payment; otherwise the screen returns RESULT_OK.
                if (data.isReceiptForTipMustBeIssued() && data.isTipIncluded()) {
                    handleReceiptForTip(status);
                } else {
                    setResult(RESULT_OK, getResultIntent());
                    finish();
                }
            }
        }).show(this);
    }

    /**
     * Example: a tip gives "\nNapitnina: " followed by the percentage and the localized amount in
     * brackets; with no tip nothing is added to the message.
     */
    private String getTipLabel(final PaymentTransactionData data) {
        if (!data.isTipIncluded()) {
            return "";
        }
        return "\nNapitnina: " + data.getTipPercentage().toString() + " (" + data.getTipAmount().toLocalizedString() + ")";
    }

    private void handleReceiptForTip(Status status) {
        // The description tells the user a receipt is being fetched while the task runs.
        findDescriptionView().setText(R.string.acquiring_receipt_for_tip);
        RetrieveReceiptForTipTask task = new RetrieveReceiptForTipTask(this, new CsvTaskCallback() {
            @Override
            public void onTaskComplete(CsvResponse response) {
                // The helper subclass prints the returned invoice and, once printed, closes the
                // activity with RESULT_OK; issue failure and payment selection do nothing here.
                DocumentHelper helper =  new DocumentHelper(DigitalPaymentActivity.this) {
                    @Override
                    public void performAfterDocumentPrinted(String transactionId, PaymentPluginType pluginType, int cancelButtonDisabledTimeout) {
                        DigitalPaymentActivity.this.setResult(RESULT_OK, DigitalPaymentActivity.this.getResultIntent());
                        DigitalPaymentActivity.this.finish();
                    }

                    @Override
                    public void performOnDocumentIssueFailed() {}

                    @Override
                    protected void startSelectPaymentsActivity(Intent orderIntent) {}
                };
                helper.printInvoice(response);
            }

            @Override
            public void onTaskFailed(CsvResponse response) {
                // Failing to issue the tip receipt still returns RESULT_OK, because the payment
                // was already made.
                new OkDialog("Nuspela izdaja računa za napitnino", response.getErrorMessage(), true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_OK, getResultIntent());
                        finish();
                    }
                }).show(DigitalPaymentActivity.this);
            }
        }, status.getTransactionData().getTransactionId());

        task.execute();
    }

    /**
     * Guards showToken so the token views are set up once; while tokenShown stays false, total,
     * date and cancel button are refreshed on each pending response.
     */
    private void ensureTokenShown(PaymentTransactionData data) {
        if (tokenShown) {
            return;
        }
        showToken(data);
    }

    private synchronized void ensureTokenPrinted(PaymentTransactionData data) {
        if (tokenPrinted) {
            return;
        }
        // Prints only when the data asks for a token print, and at most once per screen.
        if (!data.isShouldPrintToken()) {
            return;
        }
        printToken(data);
    }

    private void finishWithCancel() {
        setResult(RESULT_CANCELED, getResultIntent());
        finish();
    }

    /**
     * The result intent carries no extras; callers tell outcomes apart by result code only.
     */
    private Intent getResultIntent() {
        return new Intent();
    }

    /**
     * DocumentPrinter members: the context is this activity, and the print callbacks below do
     * nothing, since the tip receipt is completed by the DocumentHelper subclass in
     * handleReceiptForTip.
     */
    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void printDocument(SalesDocumentDraftPrint print, ProgressDialog progressDialog) {

    }

    @Override
    public void performAfterDocumentPrinted(String transactionId, PaymentPluginType pluginType, int cancelButtonDisabledTimeout) {

    }

    @Override
    public void printDocument(SalesDocumentDraftPrint print, ProgressDialog progressDialog, final String transactionId, final PaymentPluginType pluginType, final int cancelButtonDisabledTimeout) {

    }
}
