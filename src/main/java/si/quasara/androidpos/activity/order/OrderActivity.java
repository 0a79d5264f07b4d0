/*
 * Drives the screen for building and editing a point-of-sale order: a new order is started by
 * chaining the sales-code and service-point pickers, and an existing one is loaded asynchronously,
 * with its lines shown in a list. Child activities started with distinct request codes (catalog,
 * comment editor, customer search, room charge, payment selection) report back to
 * onActivityResult. It updates the shared orderInstance and then refreshes the list, discount
 * label and total through notifyDataChanged. Tapping a row opens its context menu, and horizontal
 * flings change quantities. Saving and issuing documents go through OrderSaver first and then
 * DocumentHelper, which may hand off to payment selection or a digital payment activity before the
 * screen closes.
 */
package si.quasara.androidpos.activity.order;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import si.quasara.android.commons.PerformAfterCallback;
import si.quasara.android.commons.activity.LeftRightSwipeGestureListener;
import si.quasara.android.commons.gui.DialogChoice;
import si.quasara.android.commons.gui.DipHelper;
import si.quasara.android.commons.gui.SingleChoiceDialog;
import si.quasara.androidpos.DocumentHelper;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.activity.OrderLineContextMenu;
import si.quasara.androidpos.data.Course;
import si.quasara.androidpos.data.Customer;
import si.quasara.androidpos.data.DocumentType;
import si.quasara.androidpos.data.Order;
import si.quasara.androidpos.data.OrderLine;
import si.quasara.androidpos.data.OrderStatus;
import si.quasara.androidpos.data.Payment;
import si.quasara.androidpos.data.PaymentMethod;
import si.quasara.androidpos.data.PaymentPluginType;
import si.quasara.androidpos.data.SalesCode;
import si.quasara.androidpos.data.ServicePoint;
import si.quasara.androidpos.data.Settings;
import si.quasara.androidpos.data.User;
import si.quasara.androidpos.data.catalog.CatalogProduct;
import si.quasara.androidpos.data.db.TransientStorageManager;
import si.quasara.androidpos.fragment.OrderHelper;
import si.quasara.androidpos.fragment.OrderSaver;
import si.quasara.androidpos.gui.OkDialogImpl;
import si.quasara.androidpos.gui.ProductDeletedDialog;
import si.quasara.androidpos.task.LoadOrderTask;
import si.quasara.androidpos.task.PaymentsHelper;
import si.quasara.androidpos.task.ProceedWithNextCourseTask;
import si.quasara.androidpos.task.ProductDeletedException;
import si.quasara.androidpos.task.csv.CsvResponse;
import si.quasara.androidpos.task.csv.CsvTaskCallback;

public class OrderActivity extends ListActivity {
	
	/**
	 * The order being edited; every handler reads it, and it is replaced wholesale when the
	 * catalog returns a result, so anything holding its line list must be rebuilt afterwards.
	 */
	private Order orderInstance;
	
	/**
	 * Each request code routes one child activity's result to its case in onActivityResult; any
	 * code not listed there makes the activity finish.
	 */
	private static final int SELECT_SERVICE_POINT_REQUEST_CODE = 1;
	private static final int ADD_ORDER_LINE_REQUEST_CODE = 2;
	private static final int SELECT_CUSTOMER_REQUEST_CODE = 3;
	private static final int ALTER_COMMENT_REQUEST_CODE = 4;
	private static final int SELECT_PAYMENT_METHODS_REQUEST_CODE = 5;
	private static final int SELECT_SALES_CODE = 6;
	private static final int CHARGE_TO_ROOM_REQUEST_CODE = 7;
	
	private TransientStorageManager transientStorageManager = PosApplication.getInstance().getTransientStorageManager();
	private OrderLineArrayAdapter orderLineAdapter;
	private Button issueInvoiceButton;
	private Button issueDispatchDocumentButton;
	private Button saveOrderButton;
	
	private TextView purchaserTextView;
	private LinearLayout purchaserLayout;
	
	private TextView orderDiscountView;
	
	private TextView totalMoneyView;
	
	private DocumentHelper documentHelper;
	
	/**
	 * Intent extra with the id of the order to open; an absent extra or 0 means a new order is
	 * created.
	 */
	public static final String ORDER_ID = "orderId";
	public static final String INVOICE_ID = "invoiceId";
	
	/**
	 * Result extra keys read back from the customer search and room charge activities.
	 */
	public static final String RESULT_CUSTOMER_ID = "CustomerId";
	public static final String RESULT_GUEST_ID = "GuestId";
	private PosApplication posApplication = PosApplication.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before anything else so that save paths can use it as soon as any callback
		// fires.
		orderSaver = new OrderSaver(this);
		setContentView(R.layout.order);
		setTitle(R.string.order);
		setRequestedOrientation(PosApplication.getInstance().getDesiredOrientation());
		
		totalMoneyView = findViewById(R.id.totalMoneyView);
		orderDiscountView = findViewById(R.id.orderDiscount);
		
		purchaserTextView = findViewById(R.id.purchaserTextView);
		purchaserLayout = findViewById(R.id.purchaserLayout);
	    issueDispatchDocumentButton = findViewById(R.id.issueDispatchDocumentButton);
	    issueInvoiceButton = findViewById(R.id.issueInvoiceButton);
	    saveOrderButton = findViewById(R.id.saveOrderButton);
	    
		// The invoice button is hidden unless a printer is available and the user has the
		// permission; the save button likewise depends on a user permission.
		if (!canIssueInvoice()) {
			issueInvoiceButton.setVisibility(View.GONE);
		}
		
		if (!posApplication.getSignedInUser().isCanSaveOrder()) {
			saveOrderButton.setVisibility(View.GONE);
		}
		
    	// Subclass hooks tie document issuing back into this activity: payment selection results
    	// arrive under the payment request code, and a printed document closes the screen unless a
    	// digital payment activity takes over.
    	documentHelper = new DocumentHelper(this) {
			@Override
			protected void startSelectPaymentsActivity(Intent intent) {
				OrderActivity.this.startActivityForResult(intent, SELECT_PAYMENT_METHODS_REQUEST_CODE);
			}
			
			@Override
			public void performAfterDocumentPrinted(String transactionId, PaymentPluginType pluginType, int cancelButtonDisabledTimeout) {
				Log.d("DigitalPaymentDebug", "OrderActivity.performAfterDocumentPrinted called with transaction ID " + transactionId);
				// When the helper reports that no digital payment activity was started, the order
				// is finished and the screen closes.
				if (!PaymentsHelper.startDigitalPaymentActivityIfNecessary(
						OrderActivity.this, transactionId, pluginType, cancelButtonDisabledTimeout)) {
					OrderActivity.this.finish();
				}
			}

			@Override
			public void performOnDocumentIssueFailed() {}
		};
		
		// getData must run before resetListAdapter, because it creates orderInstance, and after
		// the views are found, because it changes the purchaser layout's visibility.
		getData();
		resetListAdapter();
	
		ListView listView = getListView();
		registerForContextMenu(listView);
		listView.setCacheColorHint(0);
		listView.setDivider(getDrawable(R.drawable.divider));
		listView.setDividerHeight(DipHelper.getDipInPx(1));
		
		// Touches on the list go to the gesture detector, whose listener turns taps into context
		// menus and flings into quantity changes.
		final GestureDetector gestureDetector = new GestureDetector(this, new MyGestureListener());

		listView.setOnTouchListener(new View.OnTouchListener() {
		    public boolean onTouch(View v, MotionEvent event) {
		        return gestureDetector.onTouchEvent(event);
		    }
		});
	}
	
	/**
	 * Both a printer (local or remote) and the user's invoice permission are required; for
	 * example, with no printer in use the result is false even for a permitted user.
	 */
	private boolean canIssueInvoice() {
		return (posApplication.isPrinterInUse() || posApplication.isRemotePrinterInUse())
				&& posApplication.getSignedInUser().isCanIssueInvoice();
	}

	/**
	 * Builds a fresh adapter over the current order's line list; it is needed whenever
	 * orderInstance is replaced or its lines are reordered, since the old adapter still points at
	 * the previous list.
	 */
	private void resetListAdapter() {
		orderLineAdapter = new OrderLineArrayAdapter(
				this, android.R.layout.simple_list_item_1, android.R.id.text1, orderInstance.getOrderLines()) {
				public Order getOrder() {
					return OrderActivity.this.orderInstance;
				}	
		};
		setListAdapter(orderLineAdapter);
		// Also refreshes the discount label and total, which the adapter does not touch.
		notifyDataChanged();
	}

	private void updateTotal() {
		totalMoneyView.setText(orderInstance.getTotalAmount().toString());
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
		super.onCreateContextMenu(menu, view, info);
		// Menu items are built from the order, so the same helper both adds and handles them.
		OrderLineContextMenu.addItems(menu, info, orderInstance);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The callback lets the shared context-menu code refresh this screen, open the comment
		// editor or change a line's course without knowing this activity.
		if (OrderLineContextMenu.handleItemSelected(this, item, orderInstance, new OrderLineContextMenu.OnItemSelectedCallback() {
			public void onNotifyDataChanged() {
				notifyDataChanged();
			}

			public void onAlterComment(int selectedOrderLinePosition, String commentText) {
				alterComment(selectedOrderLinePosition, commentText);
			}

			public void onEditCourse(OrderLine orderLine) {
				editCourse(orderLine);
			}}))
		{
			return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Shows the course choices for a line; choosing one stores the course ordinal on the line and
	 * re-sorts the order's lines.
	 */
	private void editCourse(final OrderLine orderLine) {
		new CourseHelper().showChoiceDialog(this, orderLine, new SingleChoiceDialog.ChoiceSelectedDialogCallback() {
			public void choiceSelected(DialogChoice choice) {
				Course selectedCourse = (Course)choice.getObject();
				orderLine.setCourse(selectedCourse.getOrdinal());
				Collections.sort(orderInstance.getOrderLines());	// Changes the order of items in the array.
				// Sorting moves lines to new positions, so the adapter is rebuilt rather than only
				// notified.
				OrderActivity.this.resetListAdapter();
			}

			@Override
			public void onDialogDismissed() {}

			@Override
			public void onSelectionCancelled() {}});
	}
	
	/**
	 * The comment editor gets the line's position, current comment, product name, quantity and the
	 * catalog and product comment lists; it returns the position, so the result handler finds the
	 * same line, which assumes the lines have not been reordered in between.
	 */
	private void alterComment(int selectedOrderLinePosition, String commentText) {
		Intent intent = new Intent(this, CommentActivity.class);
		intent.putExtra("SelectedOrderLinePosition", selectedOrderLinePosition);
		intent.putExtra("InitialCommentText", commentText);
		OrderLine orderLine = orderInstance.getOrderLines().get(selectedOrderLinePosition);
		intent.putExtra("ProductName", orderLine.getProduct().getButtonText());
		intent.putExtra("Quantity", orderLine.getQuantityAmount());
		intent.putExtra("CatalogComments", OrderHelper.getCatalogComments(orderLine));
		intent.putExtra("CatalogProductComments", orderLine.getProduct().getComments());
		startActivityForResult(intent, ALTER_COMMENT_REQUEST_CODE);
	}

	/**
	 * A new order starts as an empty Order and opens the sales-code picker when settings require
	 * one, otherwise the service-point picker; an existing order is filled in by an asynchronous
	 * load.
	 */
	private void getData() {
		Intent intent = getIntent();
		long orderId = intent.getLongExtra(ORDER_ID, 0);
		boolean newOrder = orderId == 0;
		
		Settings settings = transientStorageManager.getSettingsEntityManager().getSettings();
		boolean isSalesCodeInputRequired = settings.isSalesCodeInputRequired();
		
		orderInstance = new Order();

		if (newOrder) {
			if (isSalesCodeInputRequired) {
				startResultActivity(SalesCodeActivity.class, SELECT_SALES_CODE);
			} else {
				startResultActivity(ServicePointActivity.class, SELECT_SERVICE_POINT_REQUEST_CODE);
			}
			// A new order has no purchaser yet, so the purchaser panel starts hidden.
			purchaserLayout.setVisibility(View.GONE);
		} else {
			// The loaded order is copied into the existing orderInstance, so the adapter created
			// in onCreate still refers to this order; the callback then updates the title,
			// purchaser panel and totals.
			new LoadOrderTask(this, orderId, new CsvTaskCallback() {
				public void onTaskComplete(CsvResponse taskResult) {
					if (orderInstance == null) {
						finish();
					}
					try
					{
						orderInstance.updateFromOrder(LoadOrderTask.getOrder(taskResult));
					}
					catch (ProductDeletedException e)
					{
						new ProductDeletedDialog(OrderActivity.this).show(OrderActivity.this);
					}
					// An order that is no longer open can only be viewed until the user confirms
					// the warning, which closes the screen.
					if (!orderInstance.getStatus().equals(OrderStatus.OPEN)) {
						new OkDialogImpl(R.string.warning, R.string.orderHasBeenClosed, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}}).show(OrderActivity.this);
					}
					if (orderInstance.hasServicePoint()) {
						setTitle(orderInstance.getServicePoint().getName());
					}
					Customer purchaser = orderInstance.getPurchaser();
					if (purchaser != null) {
						purchaserLayout.setVisibility(View.VISIBLE);
						updatePurchaserData(purchaser);
					} else {
						purchaserLayout.setVisibility(View.GONE);
					}
					notifyDataChanged();
				}

				// Any load failure shows the server's message and closes the screen, since there
				// is no order to edit.
				public void onTaskFailed(CsvResponse taskResult) {
					Toast.makeText(OrderActivity.this, taskResult.getErrorMessage(), Toast.LENGTH_LONG).show();
					finish();
				}}).execute();
		}
	}
	
	private void startResultActivity(Class<?> clazz, int requestCode) {
		startActivityForResult(new Intent(this, clazz), requestCode);
	}

	/**
	 * Central refresh used after every change: list rows, discount label, then the total from the
	 * order's current amount.
	 */
	private void notifyDataChanged() {
		orderLineAdapter.notifyDataSetChanged();
		OrderHelper.updateDiscountLabel(orderInstance, orderDiscountView);
		updateTotal();
	}

	/**
	 * Turns list gestures into actions: a tap opens the row's context menu, a left-to-right fling
	 * adds and a right-to-left fling subtracts.
	 */
	class MyGestureListener extends LeftRightSwipeGestureListener {

		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			// Open the context menu.
		    ListView listView = getListView();
			// Screen coordinates are mapped to a list position; the adapter may return no view for
			// it, in which case nothing opens.
			int position = listView.pointToPosition((int)event.getX(), (int)event.getY());
			OrderLineArrayAdapter orderLineArrayAdapter = (OrderLineArrayAdapter)listView.getAdapter();
			View view = orderLineArrayAdapter.getView(position);
			if (view != null) {
				openContextMenu(view);
			}
			// Returning false reports the tap as not consumed to the detector and, through
			// onTouch, to the list.
			return false;
		}

		protected void handleLeftToRightFling(int x, int y) {
			ListView listView = getListView();
			int position = listView.pointToPosition(x, y);
			OrderActivity.this.onFling(position, false);
		}

		protected void handleRightToLeftFling(int x, int y) {
			ListView listView = getListView();
			int position = listView.pointToPosition(x, y);
			OrderActivity.this.onFling(position, true);
		}
	}
	
	/**
	 * Back on an empty order leaves at once; otherwise a confirmation dialog is shown and the key
	 * is consumed by returning true, so the activity only finishes if the user chooses yes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (orderInstance.isEmpty()) {
				return super.onKeyDown(keyCode, event);
			}
			
			new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.discardOrderChanges)
			.setMessage(R.string.discardOrderChangesMessage)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	finish();
		        }
		    })
		    .setNegativeButton(R.string.no, null)
		    .show();
		    
			return true;
			
		}
		return super.onKeyDown(keyCode, event);
	}
	
    public void addLine(View view) {
    	startAddLineActivity();
    }
    
	private void startAddLineActivity()
	{
		// The catalog receives the whole order as a serializable extra and sends back a changed
		// order under a different key, handled in the add-line case.
		Intent intent = new Intent(this, CatalogActivity.class);
		intent.putExtra("si.quasara.androidpos.activity.order.AbstractCatalogActivity.Order", orderInstance);
		startActivityForResult(intent, ADD_ORDER_LINE_REQUEST_CODE);
	}

    /**
     * Saving with DocumentType.NONE stores the order and then closes the screen without issuing a
     * document.
     */
    public void saveOrder(View view) {
		save(DocumentType.NONE);
    }
    
    /**
     * Builds the options dialog from the labels allowed for this user and settings; the click
     * handler matches the chosen label's text against each action string, so two actions with
     * identical text would both dispatch to the first matching branch.
     */
    public void menu(View view) {
    	final String selectCustomerItemString = getString(R.string.selectCustomer);
    	final String enterDiscountItemString = getString(R.string.enter_discount);
    	final String issueRepresentation = getString(R.string.issueRepresentation);
    	final String issueDispatchDocument = getString(R.string.issueDispatchDocument);
    	final String chargeToRoom = getString(R.string.chargeToRoom);
    	CourseHelper courseHelper = new CourseHelper();
    	// The label is built even when the action is hidden; it names the course returned by
    	// getNextCourse.
    	final String proceedWithNextCourse = getString(R.string.proceedWithNextCourseAction, 
    			courseHelper.getCourseName(orderInstance.getNextCourse()));
    	final CharSequence[] items = filterMenuActions(selectCustomerItemString, enterDiscountItemString,
    			issueRepresentation, issueDispatchDocument, chargeToRoom, proceedWithNextCourse);
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(getString(R.string.options));
    	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					String selectedItem = (String)items[item];
					if (selectedItem.equals(selectCustomerItemString)) {
						selectCustomer();
					} else if (selectedItem.equals(enterDiscountItemString)) {
						OrderHelper.showEnterOrderDiscountDialog(OrderActivity.this, 
								orderInstance, new PerformAfterCallback() {
							public void perform() {
								OrderActivity.this.notifyDataChanged();
							}});
					} else if (selectedItem.equals(issueRepresentation))	{
						// First verify that the payer is able to receive a representation:
						if (orderInstance.getPurchaser() == null) {
							Toast.makeText(OrderActivity.this, getString(R.string.pleaseSelectCustomer), Toast.LENGTH_LONG).show();
						} else if (!orderInstance.getPurchaser().isCanBeIssuedRepresentation()) {
							Toast.makeText(OrderActivity.this, getString(R.string.canNotIssueRepresentationToSelectedCustomer), Toast.LENGTH_LONG).show();
						} else {
							issueRepresentation();
						}
					} else if (selectedItem.equals(issueDispatchDocument))	{
						// First verify that the payer is able to receive a dispatch document:
						if (orderInstance.getPurchaser() == null) {
							Toast.makeText(OrderActivity.this, getString(R.string.pleaseSelectCustomer), Toast.LENGTH_LONG).show();
						} else if (!orderInstance.getPurchaser().isCanBeIssuedDispatchDocument()) {
							Toast.makeText(OrderActivity.this, getString(R.string.canNotIssueDispatchDocumentToSelectedCustomer), Toast.LENGTH_LONG).show();
						} else {
							issueDispatchDocument(null);
						}
					} else if (selectedItem.equals(chargeToRoom)) {
						chargeToRoom();
					} else if (selectedItem.equals(proceedWithNextCourse)) {
						// Asks the server to start the next course for the saved order by id;
						// success closes the screen and failure only shows the error.
						new ProceedWithNextCourseTask(OrderActivity.this, orderInstance.getId(), new CsvTaskCallback() {
							public void onTaskComplete(CsvResponse taskResult) {
								finish();
							}

							public void onTaskFailed(CsvResponse taskResult) {
								Toast.makeText(OrderActivity.this, taskResult.getErrorMessage(), Toast.LENGTH_LONG).show();
							}}).execute();
					}
				}};
	    builder.setItems(items, listener);
	    AlertDialog alert = builder.create();
	    alert.show();
    }
    
	/**
	 * Select customer and enter discount are always offered; the other actions depend on user
	 * permissions and settings, with the next-course action added only when courses are triggered
	 * manually and the next course is above 0.
	 */
	private CharSequence[] filterMenuActions(String selectCustomerItemString,
			String enterDiscountItemString, String issueRepresentation,
			String issueDispatchDocument, String chargeToRoom, String proceedWithNextCourse) {
    	List<String> list = new ArrayList<String>();
    	list.add(selectCustomerItemString);
    	list.add(enterDiscountItemString);
    	User signedInUser = PosApplication.getInstance().getSignedInUser();
    	if (signedInUser.isCanIssueRepresentation()) {
    		list.add(issueRepresentation);
    	}
    	if (signedInUser.isCanIssueDispatchDocument()) {
    		list.add(issueDispatchDocument);
    	}
    	Settings settings = PosApplication.getInstance().getSettings();
    	
    	if (settings.isExternalInvoicingPluginEnabled() && signedInUser.isCanTransferOrderToRoom()) {
        	list.add(chargeToRoom);
    	}
     	if (settings.isManuallyTriggerCourses() && orderInstance.getNextCourse() > 0) {
    		list.add(proceedWithNextCourse);
    	}
    	return list.toArray(new String[list.size()]);
	}

	public void selectCustomer() {
    	Intent intent = new Intent(this, SearchCustomerActivity.class);
		startActivityForResult(intent, SELECT_CUSTOMER_REQUEST_CODE);
    }   
    
    public void removeCustomer(View view) {
    	orderInstance.setPurchaser(null);
    	purchaserLayout.setVisibility(View.GONE);
    }
    
    public void chargeToRoom() {
		Intent intent = new Intent(this, RoomChargeActivity.class);
		startActivityForResult(intent, CHARGE_TO_ROOM_REQUEST_CODE);
	}

	/**
	 * Every result from a started child activity arrives here; a cancelled sales-code or
	 * service-point pick closes the screen, because a new order cannot continue without it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		switch (requestCode)
		{
			case SELECT_SALES_CODE:
				if (resultCode == RESULT_OK) {
					// The returned id is loaded from local storage, and the flow continues to the
					// service-point picker, giving the order sales code, then service point, then
					// optionally the catalog.
					long salesCodeId = intent.getLongExtra("SalesCodeId", 0);
					SalesCode salesCode = transientStorageManager.getSalesCodeEntityManager()
							.load(salesCodeId);
					orderInstance.setSalesCode(salesCode);
					startResultActivity(ServicePointActivity.class, SELECT_SERVICE_POINT_REQUEST_CODE);
				} else {
					finish();
				}
				break;
				
			case SELECT_SERVICE_POINT_REQUEST_CODE:
				if (resultCode == RESULT_OK) {
					long servicePointId = intent.getLongExtra("ServicePointId", 0);
					ServicePoint servicePoint = transientStorageManager.getServicePointEntityManager()
							.load(servicePointId);
					orderInstance.setServicePoint(servicePoint);
					setTitle(servicePoint.getName());
					// When the application is set to open the catalog for new orders, it opens as
					// soon as the service point is chosen.
					if (PosApplication.getInstance().isStartAddLineWhenNewOrder()) {
						startAddLineActivity();
					}
				} else {
		    		finish();
				}
				break;
				
			case ADD_ORDER_LINE_REQUEST_CODE:
				if (resultCode == RESULT_OK) {
					// The catalog's result order replaces the field, so the adapter is rebuilt
					// over its lines.
					orderInstance = (Order)intent.getSerializableExtra("si.quasara.androidpos.activity.order.CatalogActivity.ResultOrder");
					resetListAdapter();
				}
				break;
				
			case SELECT_CUSTOMER_REQUEST_CODE:
				if (resultCode == RESULT_OK) {
					long customerId = intent.getLongExtra(RESULT_CUSTOMER_ID, 0);
					Customer purchaser = transientStorageManager.getCustomerEntityManager().load(customerId);
					// The customer's discount becomes the order discount only when its percentage
					// is non-zero; for a customer with a 0 percent discount, any discount already
					// on the order stays as it was.
					if (!purchaser.getDiscount().getPercentage().isZero()) {
						// By default set to customer discount.
						// This could be changed by Order Activity with "Enter Discount" menu item if required.
						orderInstance.setDiscount(purchaser.getDiscount());
					}
					orderInstance.setPurchaser(purchaser);
					updatePurchaserData(orderInstance.getPurchaser());
					purchaserLayout.setVisibility(View.VISIBLE);
					notifyDataChanged();
				}
				break;
				
			case ALTER_COMMENT_REQUEST_CODE:
				if (resultCode == RESULT_OK) {
					String commentText = intent.getStringExtra("CommentText");
					// Concatenation mode defaults to true and the position to 0 when the extras
					// are absent; the returned quantity is applied before the comment.
					Boolean isConcatenationMode = intent.getBooleanExtra("IsConcatenationMode", true);
					int position = intent.getIntExtra("SelectedOrderLinePosition", 0);
					OrderLine orderLine = orderInstance.getOrderLines().get(position);
					BigDecimal amount = (BigDecimal)intent.getSerializableExtra("QuantityResultAmount");
					orderLine.setQuantityAmount(amount);
					orderLine.setComment(commentText, isConcatenationMode);
					notifyDataChanged();
				}
				break;
				
			case SELECT_PAYMENT_METHODS_REQUEST_CODE:
				if (resultCode == RESULT_OK)
				{
					// The payment selection activity returns chosen payments, the order id and
					// whether to print a receipt (default true), which are passed on to issue the
					// invoice.
					Payments payments = (Payments)intent.getSerializableExtra(SelectPaymentsActivity.RESULT_PAYMENTS);
					Long orderId = intent.getLongExtra(SelectPaymentsActivity.RESULT_ORDER_ID, 0L);
					Boolean printReceipt = intent.getBooleanExtra(SelectPaymentsActivity.RESULT_PRINT_RECEIPT, true);
					documentHelper.issueInvoice(orderId, payments, false, printReceipt);
				}
				break;
				
			case CHARGE_TO_ROOM_REQUEST_CODE:
				if (resultCode == RESULT_OK) {
					// A chosen guest id triggers saving the order and charging it to that guest's
					// room.
					long guestId = intent.getLongExtra(RESULT_GUEST_ID, 0);
					issueRoomCharge(guestId);
				}
				break;
				
			// Results for codes not listed here, such as ones that reach the activity
			// unexpectedly, close the screen.
			default:
				finish();
		}
	}

	/**
	 * Shows the purchaser's name and enables the dispatch-document button only when both the
	 * customer and the signed-in user allow dispatch documents.
	 */
	private void updatePurchaserData(Customer purchaser) {
		purchaserTextView.setText(purchaser.getName());
		issueDispatchDocumentButton.setEnabled(purchaser.isCanBeIssuedDispatchDocument() &&
				posApplication.getSignedInUser().isCanIssueDispatchDocument());
	}

	/**
	 * 
	 * @param position list position of the swiped order line
	 * @param subtract true if the number of items is to be decremented
	 */
	private void onFling(int position, boolean subtract) {
		// Positions outside the list, including the -1 reported when the fling did not start on a
		// row, are ignored.
		List<OrderLine> orderLines = orderInstance.getOrderLines();
		if (position >= 0 && position < orderLines.size()) {
			OrderLine orderLine = orderLines.get(position);

			if (subtract) {
				// Reads as: not yet persisted, or (user may alter lines and the line is young
				// enough); unsaved lines can always be decremented.
				if (!orderLine.isPersistent() || PosApplication.getInstance().getSignedInUser().
						isCanAlterOrderLines() && OrderLineAgeCheck.getInstance().canBeAltered(orderLine)) 
				{
					orderLine.subtractOneFromAmount();
					notifyDataChanged();
				}
			} else { 
				// A right fling increments the line only when the add-new-line-on-swipe setting is
				// off and the line may be altered; otherwise a new line with quantity one, the
				// same product and the same course is appended.
				if (!PosApplication.getInstance().isAddNewLineOnSwipeRight() && (!orderLine.isPersistent() || 
						PosApplication.getInstance().getSignedInUser().isCanAlterOrderLines() && 
						OrderLineAgeCheck.getInstance().canBeAltered(orderLine))) 
				{
					orderLine.addOneToAmount();
				} else {
					orderLines.add(new OrderLine(BigDecimal.ONE, orderLine.getProduct(), orderLine.getCourse()));
				}
				notifyDataChanged();
			}
		}
	}

	private OrderSaver orderSaver;
	
	/**
	 * The order must be saved first so the room charge can refer to its id; a failed charge closes
	 * the screen, while a completed one leaves the closing to the document helper.
	 */
	private void issueRoomCharge(final long guestId) {
		orderSaver.save(orderInstance, new OrderSaver.OrderSaveActionCallback() {

			public void onSaveSuccessful(Long orderId) {
				documentHelper.issueRoomCharge(orderId, guestId, new CsvTaskCallback() {
					public void onTaskComplete(CsvResponse taskResult) {}

					public void onTaskFailed(CsvResponse taskResult) {
						finish();
					}});
			}

			// If the save request was already processed, the screen closes instead of charging
			// again.
			public void onRequestAlreadyProcessed() {
				finish();
			}});
	}

	private void save(final DocumentType issueDocument) {
		save(issueDocument, documentHelper);
	}

	/**
	 * After a successful save, NONE closes the screen; any other type resets the saver with the
	 * new id and issues the document for the order total, with default payments taken from the
	 * products.
	 */
	private void save(final DocumentType issueDocument, final DocumentHelper documentHelper) {
		orderSaver.save(orderInstance, new OrderSaver.OrderSaveActionCallback() {

			@Override
			public void onSaveSuccessful(Long orderId) {
				if (issueDocument.equals(DocumentType.NONE)) {
					finish();
				} else {
					orderSaver.reset(orderInstance, orderId);	
					documentHelper.issueDocument(issueDocument, orderId, orderInstance.getTotalAmount(),
							getProductDefaultPayments());
				}
			}

			@Override
			public void onRequestAlreadyProcessed() {
				finish();
			}});
	}

	/**
	 * Each line whose product has a default payment method with a value adds one payment per unit
	 * of quantity; the quantity is truncated by intValue, so a line of 2.5 adds 2 payments and a
	 * line of 0.5 adds none.
	 */
	private Payments getProductDefaultPayments() {
		Payments payments = new Payments();
		for (OrderLine orderLine : orderInstance.getOrderLines()) {
			CatalogProduct product = orderLine.getProduct();
			if (product.isDefaultPaymentMethodSet()) {
				Long paymentMethodId = product.getDefaultPaymentMethodId();
				PaymentMethod paymentMethod = posApplication.getTransientStorageManager().
						getPaymentMethodEntityManager().load(paymentMethodId);
				if (paymentMethod.hasValue()) {
					int quantity = orderLine.getQuantityAmount().intValue();
					for (int i = 0; i < quantity; i++) {
						payments.addPayment(new Payment(paymentMethod, paymentMethod.getValue()));
					}
				}
			}
		}
		return payments;
	}

	/**
	 * The issue methods differ only in the document type handed to save, which saves the order
	 * before issuing.
	 */
	public void issueRepresentation() {
		save(DocumentType.REPRESENTATION);
	}
	
	public void issueDispatchDocument(View view) {
    	save(DocumentType.DISPATCH_DOCUMENT);
    }
	
	public void issueInvoice(View view) {
		save(DocumentType.INVOICE);
	}
}
