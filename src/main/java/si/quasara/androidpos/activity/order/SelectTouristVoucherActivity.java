/*
 * Collects one or more tourist-voucher redemptions (refunds) for an invoice until their total
 * reaches the payment amount passed in. Each refund is for a person identified by name, surname
 * and EMSO, and can be topped up by donors. onCreate reads the invoice id and the amount, disables
 * the form and starts a document scan whose result pre-fills the person fields. checkBalances then
 * asks for that person's balance and enables the refund inputs. refund either stores a donor and
 * returns to the parent form, or stores a parent refund with its donors and then asks for another
 * voucher or calls depositRefunds, which validates all refunds first and then deposits them.
 */
package si.quasara.androidpos.activity.order;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.microblink.uisettings.ActivityRunner;
import com.microblink.uisettings.DocumentUISettings;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import si.quasara.android.commons.data.Money;
import si.quasara.android.commons.gui.ConfirmationDialog;
import si.quasara.android.commons.gui.OkDialog;
import si.quasara.android.commons.utils.StringUtils;
import si.quasara.androidpos.R;
import si.quasara.androidpos.fragment.EdavkiBonHelper;
import si.quasara.androidpos.scaners.NoScanResult;
import si.quasara.androidpos.scaners.Scanner;
import si.quasara.androidpos.scaners.ScannerFactory;
import si.quasara.androidpos.scaners.data.DocumentData;
import si.quasara.androidpos.task.CancelTouristVoucherPaymentTask;
import si.quasara.androidpos.task.GetTouristVoucherBalanceTask;
import si.quasara.androidpos.task.csv.CsvResponse;
import si.quasara.androidpos.task.csv.CsvTaskCallback;

public class SelectTouristVoucherActivity extends Activity {
    /**
     * onActivityResult uses this request code to pick out the scanner's result.
     */
    private static final int SCANNER_ACTIVITY_REQUEST_CODE = 12314;
    /**
     * fillData reads these extra keys; the PAYMENT_AMOUNT extra must hold a BigDecimal.
     */
    public static final String INVOICE_ID = "invoiceId";
    public static final String PAYMENT_AMOUNT = "paymentAmount";
    public static final int ACTIVITY_REQUEST_CODE = 8273;

    private Scanner scanner;
    /**
     * True while the form edits a donor of the current parent voucher. switchToDonorMode and
     * switchToParentMode set it; clear, refund and close read it.
     */
    private boolean donorMode = false;
    /**
     * Parent refunds confirmed so far. depositRefunds sends them and getRefundTotals adds them up.
     */
    private List<Refund> refunds = new ArrayList<Refund>();
    /**
     * Donors entered for the parent currently on the form. Each parent refund takes a copy, and
     * clear empties the list when it is called outside donor mode.
     */
    private List<Refund> donors = new ArrayList<Refund>();
    private Long invoiceId;
    private Money paymentAmount;
    /**
     * Snapshot of the parent form taken when donor mode starts; it is set back to null once
     * restored.
     */
    private FormState formState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_tourist_voucher);
        // Without extras the activity shows a toast and finishes without scanning.
        if (fillData(getIntent().getExtras())) {
            setupUi(false);
            // The available amount is never editable. Only the balance lookup or the restore of
            // the parent form fill it, and clear empties it.
            getAvailableAmountEditText().setEnabled(false);
            scanner = ScannerFactory.produceScanner();
            scan();
        } else {
            Toast.makeText(this, "OnCreate called without bundle.", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    protected void scan() {
        // The scanner hands its settings to a callback, which then starts the scanning activity
        // for a result under SCANNER_ACTIVITY_REQUEST_CODE.
        scanner.getUiSettings(this, (DocumentUISettings documentUISettings) ->
                ActivityRunner.startActivityForResult(SelectTouristVoucherActivity.this, SCANNER_ACTIVITY_REQUEST_CODE, documentUISettings));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SCANNER_ACTIVITY_REQUEST_CODE) {
            try {
                DocumentData docData = scanner.handleResult(resultCode, data);
                // processCapturedData ignores a null document, and NoScanResult only shows a
                // toast. In both cases the form stays open for manual entry.
                processCapturedData(docData);
            } catch (NoScanResult e) {
                Toast.makeText(this, "No result", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void processCapturedData(DocumentData docData) {
        if (docData == null) {
            return;
        }
        getNameEditText().setText(docData.getName());
        getSurnameEditText().setText(docData.getSurName());
        // Only the digits of the scanned EMSO are kept, and an empty string is used if extraction
        // gives null, to match the all-digits check in isPersonDataValid.
        getEmsoEditText().setText(StringUtils.emptyIfNull(StringUtils.extractDigits(docData.getEmso())));
    }

    @Override
    public void onBackPressed() {
        // back only works while the close button is visible
        if (findCloseButton().getVisibility() == View.VISIBLE) {
            // In donor mode this returns to the parent form; otherwise it asks whether to cancel.
            close(null);
        }
    }

    private View findCloseButton() {
        return findViewById(R.id.close_button);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Enables or disables the action buttons and the refund amount field together; the name,
     * surname and EMSO fields are not touched here.
     */
    private void setupUi(boolean formEnabled) {
        getClearButton().setEnabled(formEnabled);
        getAddDonorButton().setEnabled(formEnabled);
        getRefundButton().setEnabled(formEnabled);
        getRefundAmountEditText().setEnabled(formEnabled);
        getClearButton().setEnabled(formEnabled);
    }

    private boolean fillData(Bundle extras) {
        if (extras != null) {
            invoiceId = extras.getLong(INVOICE_ID);
            // invoiceId becomes 0 when its key is missing, and the BigDecimal amount is wrapped as
            // Money.
            paymentAmount = new Money((BigDecimal) extras.getSerializable(PAYMENT_AMOUNT));
            return true;
        }
        return false;
    }

    private void finishWithCancel() {
        // Asks for the voucher payment of invoiceId to be cancelled. On success the activity
        // finishes; on failure an error dialog appears, and its OK button finishes with
        // RESULT_CANCELED.
        CancelTouristVoucherPaymentTask task = new CancelTouristVoucherPaymentTask(this, new CsvTaskCallback() {

            @Override
            public void onTaskComplete(CsvResponse result) {
                SelectTouristVoucherActivity.this.finish();
            }

            @Override
            public void onTaskFailed(CsvResponse result) {
                OkDialog dialog
                        = new OkDialog("Napaka",
                        "Pri spremembi plačila v izvajanju na gotovina je prišlo do napake.\n" + result.getErrorMessage() + "\nPreverite stanje plačil na blagajni.", true,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finishActivity();
                            }
                        });
                dialog.show(SelectTouristVoucherActivity.this);
            }

            private void finishActivity() {
                // The result intent carries no extras.
                SelectTouristVoucherActivity.this.setResult(RESULT_CANCELED, getResultIntent());
                SelectTouristVoucherActivity.this.finish();
            }
        }, invoiceId);
        task.execute();
    }

    private Intent getResultIntent() {
        return new Intent();
    }

    public void clear(View view) {
        // The donor list survives clearing in donor mode, because switchToDonorMode calls clear
        // and the earlier donors of the same parent must stay. Outside donor mode a clear starts a
        // new parent, so its donors are dropped.
        if (!donorMode) {
            donors.clear();
            updateDonorsLabel();
        }
        getAvailableAmountEditText().setText("");
        getRefundAmountEditText().setText("");
        getEmsoEditText().setText("");
        getNameEditText().setText("");
        getSurnameEditText().setText("");
        // Everything stays disabled until checkBalances succeeds again.
        setupUi(false);
    }

    public void addDonor(View view) {
        switchToDonorMode();
    }

    private void switchToParentMode() {
        donorMode = false;
        TextView title = findViewById(R.id.title);
        title.setText("Vnos turističnega bona");
        // The add-donor button returns only while the refunds recorded so far are below the
        // payment amount.
        if (isNextStepPossible()) {
            getAddDonorButton().setVisibility(View.VISIBLE);
        }
        // Needs the formState that switchToDonorMode set; this method is reached only from donor
        // mode, through refund or close.
        updateFormFormState();
        updateDonorsLabel();

        // Re-enables the form that clear left disabled when donor mode began.
        setupUi(true);
    }

    private void updateDonorsLabel() {
        StringBuilder sb = new StringBuilder("");
        for (Refund donor : donors) {
            // One line per donor, made of the EMSO, a colon and the localized amount.
            sb.append(donor.getEmso() + ": " + donor.getAmount().toLocalizedString() + "\n");
        }
        TextView donorsInfoView = findViewById(R.id.donors_info_view);
        donorsInfoView.setText(sb.toString());
    }

    private void updateFormFormState() {
        getNameEditText().setText(formState.getName());
        getSurnameEditText().setText(formState.getSurname());
        getEmsoEditText().setText(formState.getEmso());
        getAvailableAmountEditText().setText(formState.getAvailableAmount().toLocalizedAmountString());
        // Cleared so that the next donor entry takes a fresh snapshot.
        formState = null;
    }

    private void switchToDonorMode() {
        donorMode = true;
        TextView title = findViewById(R.id.title);
        title.setText("Vnos turističnega bona sorodnika");
        getAddDonorButton().setVisibility(View.GONE);
        // The snapshot has to be taken before clear(null) wipes the fields.
        formState = new FormState(getName(), getSurname(), getEmso(), getAvailableAmount());
        clear(null);
    }

    public void checkBalances(View view) {
        // Nothing is sent unless EMSO, name and surname pass isPersonDataValid.
        boolean dataValid = isPersonDataValid();

        if (dataValid) {
            GetTouristVoucherBalanceTask task = new GetTouristVoucherBalanceTask(this, new CsvTaskCallback() {
                @Override
                public void onTaskComplete(CsvResponse result) {
                    Map<String, String> dict = result.getAttributes();
                    // The balance comes from the availableBalance21 attribute of the response.
                    BigDecimal balance21 = new BigDecimal(dict.get("availableBalance21"));
                    Money balance = new Money(balance21);
                    getAvailableAmountEditText().setText(balance.toLocalizedAmountString());
                    if (balance.isPositive()) {
                        EditText refundAmountView = getRefundAmountEditText();
                        // The refund is pre-filled with the smaller of the payment amount and the
                        // balance; for example, a payment of 80 and a balance of 200 give 80.
                        // Earlier refunds are not subtracted here; areAmountsValid checks them.
                        refundAmountView.setText(Money.min(paymentAmount, balance).toLocalizedAmountString());
                        refundAmountView.setEnabled(true);
                        setupUi(true);
                    } else {
                        // With no positive balance only clear and add-donor are enabled, so the
                        // user can switch person or add a donor's voucher.
                        getClearButton().setEnabled(true);
                        getAddDonorButton().setEnabled(true);
                    }
                }

                @Override
                public void onTaskFailed(CsvResponse result) {
                    Toast.makeText(SelectTouristVoucherActivity.this, result.getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            }, getEmso(), getName(), getSurname());
            task.execute();
        }
    }

    private String getSurname() {
        return getValueFromEditText(getSurnameEditText());
    }

    private String getName() {
        return getValueFromEditText(getNameEditText());
    }

    private String getEmso() {
        return getValueFromEditText(getEmsoEditText());
    }

    private Money getAvailableAmount() {
        return toMoney(getValueFromEditText(getAvailableAmountEditText()));
    }

    private Money getRefundAmount() {
        return toMoney(getValueFromEditText(getRefundAmountEditText()));
    }

    private Money toMoney(String str) {
        if (StringUtils.isEmptyOrNull(str)) {
            return Money.ZERO;
        }
        // Turns a decimal comma into a point, so a localized "12,50" parses as 12.50; an empty
        // field counts as zero.
        return new Money(str.replace(',', '.'));
    }

    private String getValueFromEditText(EditText editText) {
        return editText.getText().toString();
    }

    private EditText getEmsoEditText() {
        return findViewById(R.id.emso);
    }

    private EditText getNameEditText() {
        return findViewById(R.id.name);
    }

    private EditText getSurnameEditText() {
        return findViewById(R.id.surname);
    }

    private EditText getAvailableAmountEditText() {
        return findViewById(R.id.available_amount);
    }

    private Button getClearButton() {
        return findViewById(R.id.clear_button);
    }

    private Button getAddDonorButton() {
        return findViewById(R.id.add_donor_button);
    }

    private Button getRefundButton() {
        return findViewById(R.id.refund_button);
    }

    private Button getCloseButton() {
        return findViewById(R.id.close_button);
    }

    private EditText getRefundAmountEditText() {
        return findViewById(R.id.refund_amount);
    }

    /**
     * A donor entry is stored in donors and the form returns to the parent. A parent entry becomes
     * a refund that carries a copy of the current donors list.
     */
    public void refund(final View view) {
        if (areAmountsValid() && isPersonDataValid()) {
            if (donorMode) {
                // A donor takes the amount on the form; no parent refund is recorded yet.
                donors.add(new Refund(getName(), getSurname(), getEmso(), getRefundAmount()));
                switchToParentMode();
            } else {
                // The copy is needed because clear empties donors when the next parent starts;
                // without it the stored refund would lose its donors.
                refunds.add(new Refund(getName(), getSurname(), getEmso(), getRefundAmount(), new ArrayList<Refund>(donors)));
                // The dialog appears only while the payment is larger than all recorded refunds.
                // For example, a payment of 100 and a refund of 60 with a donor of 20 total 80, so
                // the dialog offers another voucher.
                if (isNextStepPossible()) {
                    ConfirmationDialog dialog = new ConfirmationDialog("Izbira dodatnega bona", "Znesek izbranih turističnih bonov je nižji od zneska plačila. Želite izbrati dodaten bon?", false,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        // Clears the form and the donors for the next parent
                                        // voucher; the refunds list is kept.
                                        clear(view);
                                    } else {
                                        depositRefunds();
                                    }
                                }
                            });
                    dialog.show(this);
                } else {
                    depositRefunds();
                }
            }
        }
    }

    private void depositRefunds() {
        // Runs in two steps: every refund is validated first, and only after that succeeds is the
        // same list deposited.
        EdavkiBonHelper.validateBonDocuments(this,
                invoiceId, refunds, new CsvTaskCallback() {

                    @Override
                    public void onTaskComplete(CsvResponse result) {
                        EdavkiBonHelper.depositBonDocument(SelectTouristVoucherActivity.this, invoiceId, refunds, new CsvTaskCallback() {
                            @Override
                            public void onTaskComplete(CsvResponse result) {
                                OkDialog dialog = new OkDialog("Status", "Turistični bon je bil uspešno unovčen. Ne, pozabite, da vam mora gost izpolniti obrazec in dati fotokopijo osebnega dokumenta", true, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        SelectTouristVoucherActivity.this.finish();
                                    }
                                });
                                dialog.show(SelectTouristVoucherActivity.this);
                            }

                            @Override
                            public void onTaskFailed(CsvResponse result) {
                                OkDialog dialog = new OkDialog("Napaka", "Pri pošiljanju na FURS je prišlo do napake: " + result.getErrorMessage());
                                dialog.show(SelectTouristVoucherActivity.this);
                            }
                        });
                    }

                    @Override
                    public void onTaskFailed(CsvResponse result) {
                        ConfirmationDialog dialog = new ConfirmationDialog("Napaka",
                                "Izbrani boni vsebujejo naslenje napake:\n\n" + result.getErrorMessage() + "\nVnovčitev ni možen.\nAli želite ponovno vnesti bone?",
                                false,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            // Confirming throws away all collected refunds and the
                                            // form so that entry starts over; declining cancels
                                            // the voucher payment through finishWithCancel.
                                            refunds.clear();
                                            clear(null);
                                        } else {
                                            finishWithCancel();
                                        }
                                    }
                                });
                        dialog.show(SelectTouristVoucherActivity.this);
                    }
                });
    }

    /**
     * The donors' amounts count toward the sum, but only the current refund is compared with the
     * available balance. For example, with a payment of 100, donors of 30 and a refund of 80, the
     * sum of 110 is rejected. Refunds already in the refunds list count only toward the payment
     * amount.
     */
    private boolean areAmountsValid() {
        // In donor mode, donors also holds the donors entered earlier for the same parent, so they
        // count as well. For example, with a payment of 100, recorded refunds of 50, donors of 20
        // and a current amount of 40, the total of 110 fails the third check.
        Money sum = getRefundAmount().add(calculateDonorsAmount());
        if (sum.isZero() || sum.isNegative()) {
            Toast.makeText(this, "Znesek koriščenja mora biti večji od nič.", Toast.LENGTH_LONG).show();
            return false;
        } else if (getRefundAmount().greaterThan(getAvailableAmount())) {
            Toast.makeText(this, "Znesek koriščenja ne more biti večji od sredstev, ki so na voljo", Toast.LENGTH_LONG).show();
            return false;
        } else if (sum.add(getRefundTotals()).greaterThan(paymentAmount)) {
            Toast.makeText(this, "Znesek koriščenja (vključno z vnesenimi boni sorodnikov) ne more biti večji od zneska plačila.", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private Money calculateDonorsAmount() {
        Money sum = Money.ZERO;
        for (Refund r : donors) {
            sum = sum.add(r.getAmount());
        }
        return sum;
    }

    private boolean isPersonDataValid() {
        String emso = getEmso();
        if (StringUtils.isEmptyOrNull(emso)) {
            Toast.makeText(this, "Vnesti je potrebno EMŠO lastnika turističnega bona.", Toast.LENGTH_LONG).show();
            return false;
        } else if (!(emso.length() == 13 && StringUtils.extractDigits(emso).length() == emso.length())) {
            Toast.makeText(this, "EMŠO lastnika turističnega bona mora vsebovati 13 števil.", Toast.LENGTH_LONG).show();
            return false;
        } else if (StringUtils.isEmptyOrNull(getName())) {
            Toast.makeText(this, "Vnesti je potrebno ime lastnika turističnega bona.", Toast.LENGTH_LONG).show();
            return false;
        } else if (StringUtils.isEmptyOrNull(getSurname())) {
            Toast.makeText(this, "Vnesti je potrebno priimek lastnika turističnega bona.", Toast.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }
    }

    public void close(View view) {
        // In donor mode, close drops the donor entry and restores the parent; otherwise it asks
        // for confirmation before cancelling the whole payment.
        if (donorMode) {
            switchToParentMode();
        } else {
            ConfirmationDialog dialog = new ConfirmationDialog("Preklic vnosa bona", "Če boste prekinili vnos, se bo način plačila spremenil na gotovino.\nAli vseeno želite prekiniti vnos?", false,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                finishWithCancel();
                            }
                        }
                    });
            dialog.show(this);
        }
    }

    private boolean isNextStepPossible() {
        Money refundTotals = getRefundTotals();
        // The comparison is strict, so once the refunds equal the payment there is no next step.
        return paymentAmount.greaterThan(refundTotals);
    }

    private Money getRefundTotals() {
        return calculateTotal(refunds);
    }

    // sum of all refund amounts including their donors' amounts
    public static Money calculateTotal(List<Refund> refunds) {
        Money total = Money.ZERO;
        for (Refund r : refunds) {
            total = total.add(r.getAmount());
            // For example, a refund of 30 with donors of 10 and 5, plus a refund of 20, gives 65.
            if (r.hasDonors()) {
                for (Refund d : r.getDonors()) {
                    total = total.add(d.getAmount());
                }
            }
        }
        return total;
    }

    /**
     * Holds the parent form's values while a donor is being entered; the refund amount is not part
     * of it.
     */
    private class FormState {
        private String name;
        private String surname;
        private String emso;
        private Money availableAmount;

        public FormState(String name, String surname, String emso, Money available) {
            this.name = name;
            this.surname = surname;
            this.emso = emso;
            this.availableAmount = available;
        }

        public String getName() {
            return name;
        }

        public String getSurname() {
            return surname;
        }

        public String getEmso() {
            return emso;
        }

        public Money getAvailableAmount() {
            return availableAmount;
        }

    }

}
