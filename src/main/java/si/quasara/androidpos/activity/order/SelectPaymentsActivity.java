/*
 * Lets the user pay an order by tapping payment methods in a grid until the order total is
 * covered, then returns the collected payments to the caller. onCreate reads the order id, the
 * total, any earlier payments and the receipt-checkbox flag from the launching intent, then wires
 * up the grid. Each tap appends a Payment to the shared payments object. The unpaid amount is
 * never stored: it is recomputed from that object every time. When nothing is left unpaid,
 * finishAction returns the order id, the payments and the print choice with RESULT_OK.
 */
package si.quasara.androidpos.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import si.quasara.android.commons.data.Money;
import si.quasara.android.commons.gui.PosGridAdapter;
import si.quasara.android.commons.gui.PosGridView;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.data.Payment;
import si.quasara.androidpos.data.PaymentMethod;
import si.quasara.androidpos.data.db.PaymentMethodEntityManager;

/**
 * Class that is responsible for selecting payment methods for the order.
 * 
 */
public class SelectPaymentsActivity extends Activity {

	/**
	 * onCreate reads the first four keys from the launching intent; finishAction writes the
	 * RESULT_ keys into the result intent.
	 */
	public static final String ORDER_ID = "paymentsOrderId";
	public static final String ORDER_TOTAL_MONEY = "paymentsOrderTotalMoney";
	public static final String INITIAL_PAYMENTS = "initialPayments";
	public static final String SHOW_PRINT_RECEIPT_CHECKBOX = "showPrintReceiptCheckBox";
	public static String RESULT_PAYMENTS = "paymentsResultPayments";
	public static String RESULT_ORDER_ID = "paymentsResultOrderId";
	public static String RESULT_PRINT_RECEIPT = "paymentsResultPrintReceipt";

	private boolean showPrintReceiptCheckBox;
	private TextView remainingToPayTextView;
	private TextView selectedPaymentsTextView;
	private PaymentMethodEntityManager paymentMethodEntityManager;
	private Long orderId;
	private Money orderTotal;
	private Payments payments;
	private RelativeLayout paymentsFrame;
	private CheckBox printReceiptCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_methods);
		setTitle(R.string.selectPaymentType);
		// Payments supplied by the caller are kept, so payments made earlier lower the unpaid
		// amount from the start.
		payments = getInitialPayments();
		paymentMethodEntityManager = PosApplication.getInstance()
				.getTransientStorageManager().getPaymentMethodEntityManager();
		// A missing order id falls back to 0 and is returned unchanged in the result.
		orderId = getIntent().getLongExtra(ORDER_ID, 0);
		// getUnpaidMoney subtracts from this total on every refresh and every tap, so the caller
		// has to supply it.
		orderTotal = (Money) getIntent().getSerializableExtra(ORDER_TOTAL_MONEY);
		showPrintReceiptCheckBox = getIntent().getBooleanExtra(SHOW_PRINT_RECEIPT_CHECKBOX, false);
		setRequestedOrientation(PosApplication.getInstance()
				.getDesiredOrientation());
		paymentsFrame = findViewById(R.id.selected_payments_frame);
		selectedPaymentsTextView = findViewById(R.id.selected_payments);
		remainingToPayTextView = findViewById(R.id.remaining_to_pay);
		paymentsFrame.setVisibility(View.GONE);
		printReceiptCheckBox = findViewById(R.id.print_receipt_checkbox);
		// When the checkbox is hidden it is forced to checked, so the result then always asks for
		// a receipt.
		if(!showPrintReceiptCheckBox) {
			printReceiptCheckBox.setChecked(true);
			printReceiptCheckBox.setVisibility(View.INVISIBLE);
		}
		PosGridView paymentMethodsView = findViewById(R.id.payment_methods_grid_view);
		paymentMethodsView.setAdapter(new PosGridAdapter<PaymentMethod>(this) {
			@Override
			public List<PaymentMethod> fillList() {
				return paymentMethodEntityManager.findAll();
			}
		});
		paymentMethodsView
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The adapter's item id is used as the key to load the payment method.
				PaymentMethod pm = paymentMethodEntityManager.load(id);
				// A method with a fixed value is refused when that value is more than what is
				// still unpaid. For example, with 15 unpaid, a method worth 20 only shows a toast
				// and adds nothing.
				if(pm.hasValue() && getUnpaidMoney().compareTo(pm.getValue()) < 0) {
					Toast.makeText(SelectPaymentsActivity.this, R.string.paymentValueGreaterThanUnpaidMoney, Toast.LENGTH_LONG).show();
					return;
				}
				// A method without a fixed value pays the whole remainder. For example, with a
				// total of 50, a fixed method of 20 leaves 30 unpaid; a method without a value
				// then adds 30 and the order is paid.
				payments.addPayment(new Payment(pm, pm.hasValue() ? pm.getValue() : getUnpaidMoney()));
				// The result is returned on the same tap that brings the unpaid amount to zero or
				// below; otherwise only the summary is refreshed.
				if (orderIsPayed()) {
					finishAction();
				} else {
					updateSelectedPaymentsView();
				}
			}
		});
		// Shows any initial payments and the remaining amount, and makes the frame visible.
		updateSelectedPaymentsView();
	}

	private Payments getInitialPayments() {
		Payments pmnts =  (Payments) getIntent().getSerializableExtra(INITIAL_PAYMENTS);
		return pmnts == null ? new Payments() : pmnts;
	}

	private void updateSelectedPaymentsView() {
		selectedPaymentsTextView.setText(buildPaymentsString());
		remainingToPayTextView.setText(getUnpaidMoney().toString());
		paymentsFrame.setVisibility(View.VISIBLE);
	}

	/**
	 * Writes one "name - amount" line per payment and drops the final newline, so two payments
	 * give two lines with no trailing break. With no payments the result is an empty string.
	 */
	private String buildPaymentsString() {
		StringBuilder sb = new StringBuilder();
		for (Payment pmnt : payments.getAll()) {
			sb.append(pmnt.getPaymentMethod().getName() + " - "
					+ pmnt.getMoneyPaid() + "\n");
		}
		if (sb.length() == 0) {
			return "";
		} else {
			return sb.lastIndexOf("\n") == -1 ? sb.toString() : sb.substring(0,
					sb.lastIndexOf("\n"));
		}
	}

	private boolean orderIsPayed() {
		// Both zero and a negative remainder count as paid, because the initial payments may
		// already exceed the total.
		return getUnpaidMoney().compareTo(Money.zero()) <= 0;
	}

	private Money getUnpaidMoney() {
		Money m = Money.zero();
		for (Payment p : payments.getAll()) {
			m = m.add(p.getMoneyPaid());
		}
		// Equals the total minus the sum of all payments, so it can be negative when the payments
		// exceed the total.
		return orderTotal.subtract(m);
	}

	private void finishAction() {
		Intent resultIntent = new Intent();
		resultIntent.putExtra(RESULT_ORDER_ID, orderId);
		resultIntent.putExtra(RESULT_PAYMENTS, payments);
		resultIntent.putExtra(RESULT_PRINT_RECEIPT, printReceiptCheckBox.isChecked());
		// The extra is the same payments object that the taps built up.
		setResult(RESULT_OK, resultIntent);
		finish();
	}
}
