/*
 * Edits one order in landscape layout: catalog taps add lines or comments to the order shown by
 * OrderViewFragment, and buttons save it or issue an invoice, dispatch document or representation.
 * onCreate either starts a new Order, asking for a service point when any exist, or refreshes the
 * existing one through LoadOrderTask and closes if it is no longer open. A document is issued only
 * after the order has been saved, so the issuing code always gets a stored order id.
 * Sub-activities for service point, customer, payments and order splitting report back through
 * onActivityResult, keyed by request code.
 */
package si.quasara.androidpos.activity.landscape;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import si.quasara.android.commons.data.Money;
import si.quasara.android.commons.gui.ConfirmationDialog;
import si.quasara.android.commons.gui.OkDialog;
import si.quasara.android.commons.gui.PosGridButtonSuperColorProviderContainer;
import si.quasara.androidpos.DocumentHelper;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.activity.order.AbstractCatalogActivity;
import si.quasara.androidpos.activity.order.OrderManager;
import si.quasara.androidpos.activity.order.Payments;
import si.quasara.androidpos.activity.order.SearchCustomerActivity;
import si.quasara.androidpos.activity.order.SelectPaymentsActivity;
import si.quasara.androidpos.activity.order.ServicePointActivity;
import si.quasara.androidpos.activity.order.SplitOrderActivity;
import si.quasara.androidpos.data.Customer;
import si.quasara.androidpos.data.DocumentType;
import si.quasara.androidpos.data.Order;
import si.quasara.androidpos.data.OrderStatus;
import si.quasara.androidpos.data.PaymentPluginType;
import si.quasara.androidpos.data.ServicePoint;
import si.quasara.androidpos.data.catalog.CatalogCategory;
import si.quasara.androidpos.data.catalog.CatalogComment;
import si.quasara.androidpos.data.catalog.CatalogEntry;
import si.quasara.androidpos.data.catalog.CatalogProduct;
import si.quasara.androidpos.data.db.OrderPosEntryStorage;
import si.quasara.androidpos.data.db.TransientStorageManager;
import si.quasara.androidpos.fragment.OrderListFragment;
import si.quasara.androidpos.fragment.OrderSaver;
import si.quasara.androidpos.gui.OkDialogImpl;
import si.quasara.androidpos.gui.ProductDeletedDialog;
import si.quasara.androidpos.task.LoadOrderPosEntriesTask;
import si.quasara.androidpos.task.LoadOrderTask;
import si.quasara.androidpos.task.PaymentsHelper;
import si.quasara.androidpos.task.ProductDeletedException;
import si.quasara.androidpos.task.csv.CsvResponse;
import si.quasara.androidpos.task.csv.CsvTaskCallback;

public class LandscapeOrderActivity extends AbstractCatalogActivity {

	private DocumentHelper documentHelper;

	private OrderViewFragment orderViewFragment;

	private Order orderInstance;

	private OrderSaver orderSaver;

	private boolean isNew = false;

	private PosApplication posApplication = PosApplication.getInstance();

	private TransientStorageManager transientStorageManager = posApplication.getTransientStorageManager();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created before anything else here can save, since every save and document path goes
		// through it.
		orderSaver = new OrderSaver(this);
		orderViewFragment = (OrderViewFragment) getSupportFragmentManager().findFragmentById(R.id.order_pos_view_fragment);

		// Also called again in onResume, so the signed-in user's rights and the number of payment
		// methods are re-read whenever the screen comes back.
		handleCheckoutButtons();

		// The payment picker is started for a result, so its answer comes back in the
		// SELECT_PAYMENT_METHODS_REQUEST_CODE branch of onActivityResult.
		documentHelper = new DocumentHelper(this) {
			@Override
			protected void startSelectPaymentsActivity(Intent intent) {
				LandscapeOrderActivity.this.startActivityForResult(intent, SELECT_PAYMENT_METHODS_REQUEST_CODE);
			}

			@Override
			public void performAfterDocumentPrinted(String transactionId, PaymentPluginType paymentMethodType, int cancelButtonDisabledTimeout) {
				Log.d("DigitalPaymentDebug", "LandscapeOrderActivity.performAfterDocumentPrinted called with transaction ID " + transactionId);
				// The activity finishes after printing unless a digital payment activity was
				// started to finish the payment first.
				if (!PaymentsHelper.startDigitalPaymentActivityIfNecessary(LandscapeOrderActivity.this, transactionId, paymentMethodType, cancelButtonDisabledTimeout))
					LandscapeOrderActivity.this.finish();
			}

			@Override
			public void performOnDocumentIssueFailed() {
			}
		};


		// When orderManager holds no order, a fresh Order is wrapped in a new manager and marked
		// new; otherwise orderInstance is the manager's own order, so edits made through either
		// one reach the same object.
		orderInstance = new Order();
		if(orderManager.getOrder() == null) {
			isNew = true;
			orderManager = new OrderManager(this.orderInstance);
		}
		else
			orderInstance = orderManager.getOrder();

		if (isNew)
			startSelectServicePointActivityIfNecessary();
		else {
			new LoadOrderTask(this, orderManager.getOrder().getId(), new CsvTaskCallback() {
				public void onTaskComplete(CsvResponse response) {
					try {
						// The loaded data is copied into the existing instance rather than
						// replacing it, which keeps the reference orderManager holds valid.
						orderInstance.updateFromOrder(LoadOrderTask.getOrder(response));
						
						// A closed order is not shown; the dialog's button finishes the activity
						// instead.
						if (!orderInstance.getStatus().equals(OrderStatus.OPEN)) {
							OkDialogImpl orderClosedDialog = new OkDialogImpl(
									R.string.warning, R.string.orderHasBeenClosed, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											LandscapeOrderActivity.this.finish();
										}
									});
							orderClosedDialog.show(LandscapeOrderActivity.this);
						} else
							orderViewFragment.updateView(orderManager);
					} catch (ProductDeletedException e) {
						// The view is not updated in this case; only the dialog is shown.
						new ProductDeletedDialog(LandscapeOrderActivity.this).show(LandscapeOrderActivity.this);
					}
				}

				public void onTaskFailed(CsvResponse response) {
					Toast.makeText(LandscapeOrderActivity.this, response.getErrorMessage(),
							Toast.LENGTH_LONG).show();
					// A failed load leaves nothing to edit, so the activity closes after showing
					// the error.
					LandscapeOrderActivity.this.finish();
				}
			}).execute();
		}
	}


	@Override
	public void initButtons() {
		catalogButton = findViewById(R.id.landscapeCatalogButton);
		shortcutsButton = findViewById(R.id.landscapeShortcutsButton);
		searchButton = findViewById(R.id.landscapeSearchButton);
	}

	
	@Override
	protected boolean switchCatalogButtons() {
		return false;
	}


	private void handleCheckoutButtons() {
		Button checkoutButton = findViewById(R.id.checkout_button);
		Button checkoutCashButton = findViewById(R.id.checkout_cash_button);
		Button saveOrderButton = findViewById(R.id.save_order);

		// Example: with exactly one payment method the cash shortcut is hidden and only the plain
		// checkout button remains.
		checkoutCashButton.setVisibility(hasMoreThanOnePaymentMethod() ? View.VISIBLE : View.GONE);

		// Without a printer in use, or without the right to issue invoices, both checkout buttons
		// are hidden whatever the payment-method count.
		if (!posApplication.isPrinterInUse() || !posApplication.getSignedInUser().isCanIssueInvoice()) {
			checkoutButton.setVisibility(View.GONE);
			checkoutCashButton.setVisibility(View.GONE);
		}

		if (!posApplication.getSignedInUser().isCanSaveOrder())
			saveOrderButton.setVisibility(View.GONE);

		if (PosGridButtonSuperColorProviderContainer.isSet()
				&& PosGridButtonSuperColorProviderContainer.getProvider().isSuperColorInUse()) {
			checkoutButton.setBackgroundResource(R.drawable.classic_button_white);
			checkoutCashButton.setBackgroundResource(R.drawable.classic_button_white);
			checkoutButton.setTextColor(Color.BLACK);
			checkoutCashButton.setTextColor(Color.BLACK);
		}
	}


	@Override
	public void onEntrySelected(CatalogEntry catalogEntry) {
		// Inactive entries are rejected before the type check, so even an inactive category cannot
		// be opened.
		if (!catalogEntry.isActive()) {
			new OkDialog(getString(R.string.error), getString(R.string.inactiveShortcutErrorMessage)).show(this);
			return;
		}

		if (catalogEntry instanceof CatalogCategory)
			showEntries(catalogEntry.getId());
		else if (catalogEntry instanceof CatalogProduct) {
			CatalogProduct catalogProduct = (CatalogProduct) catalogEntry;
			orderViewFragment.addOrderLine(catalogProduct);
			// For products that have comments, the comment editor opens at once on the line just
			// added, found by its index.
			if (catalogProduct.hasComments())
				orderViewFragment.alterComment(orderManager.getLastAddedOrderLineIndex(), "", false);
		} else if (catalogEntry instanceof CatalogComment) {
			// A comment attaches to the last added line, so at least one product must have been
			// added in this session first.
			if (!orderManager.isLastAddedOrderLineSet())
				new OkDialog(getString(R.string.warning), getString(R.string.selectProductFirst)).show(this);
			else
				orderViewFragment.alterLastLineComment(catalogEntry.getName());
		} else
			throw new IllegalArgumentException("Invalid catalog entry");
	}


	/**
	 * With no service points defined, the order is shown at once; otherwise the picker opens, and
	 * cancelling it finishes this activity.
	 */
	public void startSelectServicePointActivityIfNecessary() {
		if (transientStorageManager.getServicePointEntityManager().findAll().isEmpty())
			orderViewFragment.updateView(orderManager);
		else {
			Intent spIntent = new Intent(this, ServicePointActivity.class);
			startActivityForResult(spIntent, SELECT_SERVICE_POINT_REQUEST_CODE);
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case ALTER_COMMENT_REQUEST_CODE:
			if (resultCode == RESULT_OK)
				orderViewFragment.updateView(orderManager);
			break;

		case SELECT_SERVICE_POINT_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				// A missing extra falls back to id 0.
				long servicePointId = data.getLongExtra("ServicePointId", 0);
				ServicePoint selectedSp = transientStorageManager.getServicePointEntityManager().load(servicePointId);
				orderInstance.setServicePoint(selectedSp);
				// The activity title shows the chosen service point's name.
				setTitle(selectedSp.getName());
				orderViewFragment.updateView(orderManager);
			} else
				finish();
			break;

		case SELECT_CUSTOMER_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				long customerId = data.getLongExtra("CustomerId", 0);
				Customer selectedCustomer = transientStorageManager.getCustomerEntityManager().load(customerId);
				orderInstance.setPurchaser(selectedCustomer);
				orderViewFragment.updateView(orderManager);
			}
			break;

		case SELECT_PAYMENT_METHODS_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				Payments payments = (Payments) data.getSerializableExtra(SelectPaymentsActivity.RESULT_PAYMENTS);
				// A missing order id falls back to 0, and a missing print flag to true, so a
				// receipt is printed by default.
				Long orderId = data.getLongExtra(SelectPaymentsActivity.RESULT_ORDER_ID, 0);
				Boolean printReceipt = data.getBooleanExtra(SelectPaymentsActivity.RESULT_PRINT_RECEIPT, true);
				documentHelper.issueInvoice(orderId, payments, false, printReceipt);
			}
			break;

		case SPLIT_ORDER_REQUEST_CODE:
			// 444 signals that a document should be issued for the returned order
			if (resultCode != SplitOrderActivity.SPLIT_ORDER_ACTIVITY_RESULT_CODE)
				finish();
			else {
				// The document type and order id describe the order returned by the split, which
				// issueDocument(DocumentType, long) reloads to get its total.
				DocumentType dt = (DocumentType) data.getSerializableExtra("ResultIssueDocument");
				long orderId = data.getLongExtra("ResultOrderId", 0L);
				issueDocument(dt, orderId);
			}
			break;
		default:
			break;
		}
	}


	public void removePurchaser(View v) {
		// Clears the purchaser on the manager's order and redraws the order view.
		orderManager.getOrder().setPurchaser(null);
		orderViewFragment.updateView(orderManager);
	}


	public void saveOrder(View v) {
		// Both outcomes close the screen: a finished save and a request the saver reports as
		// already processed.
		saveOrder(new OrderSaver.OrderSaveActionCallback() {

			public void onSaveSuccessful(Long savedOrderId) {
				finish();
			}


			public void onRequestAlreadyProcessed() {
				finish();
			}
		});
	}


	private void saveOrder(OrderSaver.OrderSaveActionCallback callback) {
		orderSaver.save(orderInstance, callback);
	}


	public void issueDispatchDocument() {
		issueDocument(DocumentType.DISPATCH_DOCUMENT, false);
	}


	public void issueRepresentation() {
		issueDocument(DocumentType.REPRESENTATION, false);
	}


	public void checkout(View v) {
		issueDocument(DocumentType.INVOICE, false);
	}


	public void checkoutCash(View v) {
		issueDocument(DocumentType.INVOICE, true);
	}


	public void selectCustomer(View v) {
		Intent customerIntent = new Intent(this, SearchCustomerActivity.class);
		startActivityForResult(customerIntent, SELECT_CUSTOMER_REQUEST_CODE);
	}


	private void issueDocument(DocumentType issueDocumentType, boolean checkoutCash) {
		// NONE means no document is wanted, so nothing is saved or issued.
		if (issueDocumentType.equals(DocumentType.NONE))
			return;

		// The order is saved first and the document is then issued for the saved id with the
		// current total; if the request was already processed, the activity just finishes.
		saveOrder(new OrderSaver.OrderSaveActionCallback() {

			public void onSaveSuccessful(Long savedOrderId) {
				issueDocument(issueDocumentType, savedOrderId, checkoutCash, orderInstance.getTotalAmount());
			}

			public void onRequestAlreadyProcessed() {
				finish();
			}
		});
	}


	/**
	 * Used for an order that is not the one in memory, such as the result of a split. Its entries
	 * are loaded into a fresh storage with list type ALL, and the total is read from the stored
	 * entry. On failure only a toast appears and the activity stays open.
	 */
	private void issueDocument(DocumentType issueDocumentType, long orderId) {
		final OrderPosEntryStorage entityManager = new OrderPosEntryStorage();
		new LoadOrderPosEntriesTask(this, new CsvTaskCallback() {
			public void onTaskComplete(CsvResponse response) {
				LandscapeOrderActivity.this.issueDocument(issueDocumentType, orderId, false, entityManager.load(orderId).getTotalAmount());
			}

			public void onTaskFailed(CsvResponse response) {
				Toast.makeText(LandscapeOrderActivity.this, response.getErrorMessage(), Toast.LENGTH_LONG).show();
			}
		}, OrderListFragment.OrderListType.ALL, entityManager).execute();
	}


	private void issueDocument(DocumentType documentType, Long orderId, boolean checkoutCash, Money totalAmount) {
		switch (documentType) {
		case INVOICE:
			// The cash flag skips payment selection and issues the invoice with the cash payment
			// method for the full total.
			if (checkoutCash)
				documentHelper.issueInvoiceWithCashPaymentMethod(orderId, totalAmount);
			else
				documentHelper.selectPaymentOrIssueInvoice(orderId, totalAmount);
			break;
		case DISPATCH_DOCUMENT:
			documentHelper.issueDispatchDocument(orderId);
			break;
		case REPRESENTATION:
			documentHelper.issueRepresentation(orderId);
		default:
			break;
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is taken over so that a non-empty order is not discarded without confirmation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithConfirmation();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	private void finishWithConfirmation() {
		// An empty order closes at once; otherwise only the dialog's positive button closes it,
		// and any other choice keeps editing.
		if (!orderInstance.isEmpty()) {
			Resources res = getResources();
			ConfirmationDialog dialog = new ConfirmationDialog(res.getString(R.string.discardOrderChanges),
					res.getString(R.string.discardOrderChangesMessage),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface confirmationDialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE)
						LandscapeOrderActivity.this.finish();
				}
			});
			dialog.show(this);
		} else
			this.finish();
	}


	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	protected void onResume() {
		handleCheckoutButtons();
		super.onResume();
	}


	protected boolean hasMoreThanOnePaymentMethod() {
		// Example: two stored payment methods give true, which shows the cash checkout button.
		return transientStorageManager.getPaymentMethodEntityManager().findAll().size() > 1;
	}


	public OrderSaver getOrderSaver() {
		return orderSaver;
	}

	
	@Override
	protected int getContentViewId() {
		return R.layout.landscape_order_edit;
	}


	@Override
	protected int getEntriesFrameId() {
		return R.id.landscape_catalog_entries_fragment;
	}


	@Override
	protected int getTitleId() {
		return R.string.pos;
	}

}
