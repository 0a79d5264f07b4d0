/*
 * Shows a list of orders with one coloured row per order and a long-press menu of order actions.
 * onStart loads the service point map, registers the context menu and calls refreshOrderEntities.
 * That method runs LoadOrderPosEntriesTask, reads the stored entries back, sorts them by service
 * point and then by entry, and installs a new adapter. Comment and sales-agent changes pass the
 * shared callback, whose success handler reloads the list; a saved discount reloads it directly.
 * Subclasses decide which orders are listed, whether the sales agent is shown, and how clicks,
 * splits, service point and sales code changes and payment are handled.
 */
package si.quasara.androidpos.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import si.quasara.android.commons.PerformAfterCallback;
import si.quasara.android.commons.gui.DipHelper;
import si.quasara.androidpos.DocumentHelper;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.data.Order;
import si.quasara.androidpos.data.OrderPosEntry;
import si.quasara.androidpos.data.PaymentPluginType;
import si.quasara.androidpos.data.ServicePoint;
import si.quasara.androidpos.data.User;
import si.quasara.androidpos.data.db.OrderPosEntryStorage;
import si.quasara.androidpos.gui.ProductDeletedDialog;
import si.quasara.androidpos.task.LoadOrderPosEntriesTask;
import si.quasara.androidpos.task.LoadOrderTask;
import si.quasara.androidpos.task.ProductDeletedException;
import si.quasara.androidpos.task.csv.CsvResponse;
import si.quasara.androidpos.task.csv.CsvTaskCallback;

public abstract class OrderListFragment extends ListFragment {

	/**
	 * Menu item ids. They only need to differ from one another, because onContextItemSelected
	 * switches on them and passes any other id to the superclass.
	 */
	private static final int CONTEXT_MENU_ISSUE_INVOICE_ITEM_ID = 202;
	private static final int CONTEXT_MENU_TRANSFER_TO_USER_ITEM_ID = 201;
	private static final int CONTEXT_MENU_CHANGE_SERVICE_POINT_ITEM_ID = 203;
	private static final int CONTEXT_MENU_SPLIT_ORDER_ITEM_ID = 204;
	private static final int CONTEXT_MENU_ALTER_COMMENT_ITEM_ID = 200;
	private static final int CONTEXT_MENU_ENTER_ORDER_DISCOUNT_ITEM_ID = 205;
	private static final int CONTEXT_MENU_PRINT_ORDER_ITEM_ID = 206;
	private static final int CONTEXT_MENU_SET_SALES_CODE = 207;
	/**
	 * Passed to LoadOrderPosEntriesTask through getListType on every refresh.
	 */
	public enum OrderListType {ALL, CURRENT_USER}
	/**
	 * Application resources, fetched when the fragment is constructed; getView uses them for the
	 * transfer label.
	 */
	private final Resources resources = PosApplication.getInstance().getResources();
	/**
	 * Replaced by a new MyArrayAdapter on every successful refresh, and null until the first
	 * refresh completes.
	 */
	private ArrayAdapter<OrderPosEntry> orderAdapter;
	/**
	 * Shared by the comment and transfer dialogs. Success reloads the list and failure shows a
	 * connection toast.
	 */
	private CsvTaskCallback callback;
	/**
	 * Reloaded in each onStart. Both the sort comparator and the row background colouring read it.
	 */
	private Map<String, ServicePoint> servicePointsByName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A transparent cache hint lets each row's own background show while scrolling. The
		// divider is 1 dp converted to pixels.
		getListView().setCacheColorHint(Color.TRANSPARENT);
		getListView().setDivider(getActivity().getDrawable(R.drawable.divider));
		getListView().setDividerHeight(DipHelper.getDipInPx(1));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created here rather than in a field initialiser; alterComment and transferToUser read it
		// when their dialogs are confirmed.
		callback = new CsvTaskCallback() {
			public void onTaskComplete(CsvResponse response) {
				refreshOrderEntities();
			}

			public void onTaskFailed(CsvResponse response) {
				Toast.makeText(getActivity(), R.string.canNotConnectToAdvantikService, Toast.LENGTH_LONG).show();
			}
		};
	}

	@Override
	public void onStart() {
		super.onStart();
		// Must be loaded before refreshOrderEntities runs, because the comparator and the row
		// colours look service points up in this map.
		servicePointsByName = PosApplication.getInstance().getTransientStorageManager().getServicePointEntityManager().getServicePointsByName();
		registerForContextMenu(getListView());
		refreshOrderEntities();
	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.options);

		PosApplication posApplication = PosApplication.getInstance();

		// The invoice item appears only when a printer is in use and the signed-in user may issue
		// invoices. The print item below follows the same pattern with the print permission.
		if (posApplication.isPrinterInUse() && posApplication.getSignedInUser().isCanIssueInvoice()) {
		menu.add(Menu.NONE, CONTEXT_MENU_ISSUE_INVOICE_ITEM_ID, Menu.NONE, R.string.issueInvoice);
		}

		menu.add(Menu.NONE, CONTEXT_MENU_SPLIT_ORDER_ITEM_ID, Menu.NONE, R.string.splitOrder);
		menu.add(Menu.NONE, CONTEXT_MENU_CHANGE_SERVICE_POINT_ITEM_ID, Menu.NONE, R.string.changeServicePoint);
		menu.add(Menu.NONE, CONTEXT_MENU_SET_SALES_CODE, Menu.NONE, R.string.changeSalesCode);
		if (posApplication.isPrinterInUse() && posApplication.getSignedInUser().isCanPrintSalesOrder()) {
		menu.add(Menu.NONE, CONTEXT_MENU_PRINT_ORDER_ITEM_ID, Menu.NONE, R.string.printOrder);
		}
		menu.add(Menu.NONE, CONTEXT_MENU_ALTER_COMMENT_ITEM_ID, Menu.NONE, R.string.alterComment);
		menu.add(Menu.NONE, CONTEXT_MENU_ENTER_ORDER_DISCOUNT_ITEM_ID, Menu.NONE, R.string.enter_discount);
		menu.add(Menu.NONE, CONTEXT_MENU_TRANSFER_TO_USER_ITEM_ID, Menu.NONE, R.string.transferToUser);

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position indexes the current adapter, so the entry matches the row that was
		// long-pressed.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		OrderPosEntry orderPosEntry = orderAdapter.getItem(info.position);
		switch (item.getItemId()) {
			case CONTEXT_MENU_ALTER_COMMENT_ITEM_ID:
				alterComment(orderPosEntry);
				return true;
			case CONTEXT_MENU_TRANSFER_TO_USER_ITEM_ID:
				transferToUser(orderPosEntry);
				return true;
			case CONTEXT_MENU_SPLIT_ORDER_ITEM_ID:
				splitOrder(orderPosEntry);
				return true;
			case CONTEXT_MENU_CHANGE_SERVICE_POINT_ITEM_ID:
				changeServicePoint(orderPosEntry);
				return true;
			case CONTEXT_MENU_ISSUE_INVOICE_ITEM_ID:
				selectPayment(orderPosEntry);
				return true;
			case CONTEXT_MENU_ENTER_ORDER_DISCOUNT_ITEM_ID:
				enterDiscount(orderPosEntry);
				return true;
			case CONTEXT_MENU_PRINT_ORDER_ITEM_ID:
				printOrder(orderPosEntry);
				return true;
			case CONTEXT_MENU_SET_SALES_CODE:
				changeSalesCode(orderPosEntry);
				return true;
			default:
				return super.onContextItemSelected(item);
		}
	}

	private void printOrder(final OrderPosEntry orderEntry) {
		// Only printOrder is used here. The payment, after-print and failure hooks are overridden
		// to do nothing.
		DocumentHelper documentHelper = new DocumentHelper(getActivity()){
			protected void startSelectPaymentsActivity(Intent intent) { };
			public void performAfterDocumentPrinted(String electronicPaymentInternalTransactionId, PaymentPluginType paymentPluginType, int cancelButtonDisabledTimeout) { };
			public void performOnDocumentIssueFailed() { };
		};
		documentHelper.printOrder(getActivity(), orderEntry);
	}

	public void enterDiscount(final OrderPosEntry orderEntity) {
		// Loads the full order, shows the discount dialog, and saves the order through a new
		// OrderSaver once the dialog is confirmed; a successful save reloads the list.
		// ProductDeletedException from getOrder shows ProductDeletedDialog instead of the dialog.
		new LoadOrderTask(getActivity(), orderEntity.getId(), new CsvTaskCallback() {
			@Override
			public void onTaskComplete(CsvResponse response) {
				try {
					final Order order = LoadOrderTask.getOrder(response);
					OrderHelper.showEnterOrderDiscountDialog(getActivity(), order, new PerformAfterCallback() {
						@Override
						public void perform() {
							// A new OrderSaver is created per confirmation, so each save gets its
							// own request id. An already-processed answer is ignored.
							new OrderSaver(getActivity()).save(order, new OrderSaver.OrderSaveActionCallback() {
								@Override
								public void onSaveSuccessful(Long orderId) {
									refreshOrderEntities();
								}

								@Override
								public void onRequestAlreadyProcessed() {
								}
							});
						}
					});
				} catch (ProductDeletedException e) {
					new ProductDeletedDialog(getActivity()).show(getActivity());
				}
			}

			@Override
			public void onTaskFailed(CsvResponse response) {
				Toast.makeText(getActivity(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
			}
		}).execute();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		OrderPosEntry orderEntry = orderAdapter.getItem(position);
		// Draft orders are blocked before the multi-select check, so they can be neither opened
		// nor selected.
		if (orderEntry.isSlorderDraft()) {
			Toast.makeText(getActivity(), R.string.guestIsPlacingOrderUsingSlorder, Toast.LENGTH_LONG).show();
			return;
		}
		// In multi-select mode the entry's own selected flag is toggled, not the ListView's
		// checked state. notifyDataSetChanged then redraws the row with the selected background.
		if (isMultiSelect()) {
			orderEntry.setSelected(!orderEntry.isSelected());
			orderAdapter.notifyDataSetChanged();
		} else {
			performOnListItemClick(orderEntry);
		}
	}

	protected abstract void changeSalesCode(OrderPosEntry orderEntry);

	protected abstract void changeServicePoint(OrderPosEntry orderPosEntry);

	protected abstract void performOnListItemClick(OrderPosEntry orderEntry);

	protected abstract void splitOrder(OrderPosEntry orderPosEntry);

	protected abstract void selectPayment(OrderPosEntry orderEntry);

	/**
	 * Multi-select is read from the ListView choice mode, which setMultiSelect switches between
	 * MULTIPLE and NONE.
	 */
	public boolean isMultiSelect() {
		return getListView().getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE;
	}

	public void setMultiSelect(boolean multiSelect) {
		getListView().setChoiceMode(multiSelect ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
	}

	/**
	 * The cast holds because refreshOrderEntities only ever assigns a MyArrayAdapter.
	 */
	public List<OrderPosEntry> getSelectedItems() {
		return ((MyArrayAdapter) orderAdapter).getSelectedItems();
	}

	public abstract OrderListType getListType();

	public void refreshOrderEntities() {
		// The same storage instance is passed to the task and read with findAll once the task
		// completes.
		final OrderPosEntryStorage entityManager = new OrderPosEntryStorage();
		new LoadOrderPosEntriesTask(getActivity(), new CsvTaskCallback() {
			public void onTaskComplete(CsvResponse response) {
				List<OrderPosEntry> orderPosEntries = entityManager.findAll();
				// If either entry's service point is not in the map, the entries are compared
				// directly. Otherwise they are ordered by service point and then by entry.
				// Example: with points A < B known, an entry at B sorts after one at A; if one of
				// the two entries names an unmapped point, only the entries' own compareTo
				// decides.
				Collections.sort(orderPosEntries, new Comparator<OrderPosEntry>() {
					public int compare(OrderPosEntry f1, OrderPosEntry f2) {
						ServicePoint sp1 = servicePointsByName.get(f1.getServicePoint());
						ServicePoint sp2 = servicePointsByName.get(f2.getServicePoint());
						if (sp1 == null || sp2 == null) {
							return f1.compareTo(f2);
						}
						int c = sp1.compareTo(sp2);
						return c != 0 ? c : f1.compareTo(f2);
					}
				});
				// The task may finish after the fragment has detached. With no activity the sorted
				// list is dropped and the old adapter stays.
				if (getActivity() != null) {
					orderAdapter = new MyArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, orderPosEntries);
					setListAdapter(orderAdapter);
				}
			}

			public void onTaskFailed(CsvResponse response) {
				Toast.makeText(OrderListFragment.this.getActivity(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
			}
		}, getListType(), entityManager).execute();
	}

	/**
	 * The dialog is prefilled with the current comment. OK sends the edited text through
	 * OrderHelper with the shared callback, and Cancel only closes the dialog.
	 */
	protected void alterComment(final OrderPosEntry orderEntry) {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle(R.string.comment);
		final EditText input = new EditText(getActivity());
		input.setText(orderEntry.getComment());
		input.requestFocus();
		alert.setView(input);
		alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				OrderHelper.setOrderComment(getActivity(), orderEntry, input.getText().toString(), callback);
			}
		});
		alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {}
		});
		alert.show();
	}

	/**
	 * Offers all users, sorted by their natural order, in a spinner. OK sends the id of the
	 * selected user as the order's new sales agent with the shared callback.
	 */
	protected void transferToUser(final OrderPosEntry orderEntry) {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle(R.string.comment);
		final Spinner input = new Spinner(getActivity());
		List<User> data = PosApplication.getInstance().getTransientStorageManager().getUserEntityManager().findAll();
		Collections.sort(data);
		input.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, data));
		alert.setView(input);
		alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				OrderHelper.setOrderSalesAgent(getActivity(), orderEntry, ((User) input.getSelectedItem()).getId(), callback);
			}
		});
		alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		alert.show();
	}

	/**
	 * getView calls this to decide whether the sales agent text is visible (VISIBLE) or removed
	 * from layout (GONE).
	 */
	protected abstract boolean showSalesAgent();

	/**
	 * Renders each entry with the order_row layout and reuses convertView when one is given. Every
	 * field is set on each call so a recycled row keeps nothing from its previous entry.
	 */
	private class MyArrayAdapter extends ArrayAdapter<OrderPosEntry> {

		public MyArrayAdapter(Context context, int resource, int textViewResourceId, List<OrderPosEntry> objects) {
			super(context, resource, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.order_row, null);
			}
			OrderPosEntry entry = getItem(position);

			RelativeLayout mainLayout = row.findViewById(R.id.order_row_main_layout);
			updateBackgroundColor(mainLayout, entry);

			TextView servicePoint = row.findViewById(R.id.service_point);
			// The " >>" suffix marks an order with pending courses.
			servicePoint.setText(entry.getServicePoint() + (entry.hasPendingCourses() ? " >>" : ""));

			TextView salesAgent = row.findViewById(R.id.sales_agent);
			// An order marked for transfer shows the label, the current agent and the target's
			// public name in red, for example "<transfer> Ana -> Bor". Otherwise the agent is
			// shown in the normal row colour.
			if (entry.isMarkedForTransfer()) {
				salesAgent.setTextColor(Color.RED);
				salesAgent.setText(resources.getString(R.string.transfer) + " "
						+ entry.getSalesAgent()
						+ " -> "
						+ entry.getTransferTargetUser().getPublicName());
			} else {
				salesAgent.setTextColor(getResources().getColor(R.color.order_line_row_text));
				salesAgent.setText(entry.getSalesAgent());
			}
			salesAgent.setVisibility(showSalesAgent() ? View.VISIBLE : View.GONE);

			TextView orderComment = row.findViewById(R.id.comment);
			String comment = entry.getComment();
			orderComment.setText(comment);
			// The comment must not be null because its length is read; an empty comment hides the
			// view.
			orderComment.setVisibility(comment.length() == 0 ? View.GONE : View.VISIBLE);

			TextView orderAmount = row.findViewById(R.id.total_amount);
			// Drafts show no amount.
			String orderAmountText = entry.isSlorderDraft() ? "" : entry.getTotalAmount().toString();
			orderAmount.setText(orderAmountText);

			TextView customer = row.findViewById(R.id.customer);
			String customerText = entry.getCustomerName();
			customer.setText(customerText);
			// An empty customer name hides the view, so the customer name must not be null.
			customer.setVisibility(customerText.length() == 0 ? View.GONE : View.VISIBLE);

			return row;
		}

		/**
		 * Precedence: selected background first, then white for the black-and-white theme, then
		 * the service point's colour, then transparent. Alpha is set in both branches, because
		 * recycled rows would otherwise keep a draft's 0.6 alpha.
		 */
		private void updateBackgroundColor(View view, OrderPosEntry entry) {
			if (entry != null && entry.isSelected()) {
				view.setBackgroundColor(getResources().getColor(R.color.selected_order_background));
			} else if (PosApplication.getInstance().isUseBlackAndWhiteTheme()) {
				view.setBackgroundColor(Color.WHITE);
			} else if (servicePointsByName.containsKey(entry.getServicePoint())) {
				view.setBackgroundColor(servicePointsByName.get(entry.getServicePoint()).getDisplayColorRgb());
			} else {
				view.setBackgroundColor(Color.TRANSPARENT);
			}
			if (entry != null && entry.isSlorderDraft()) {
				view.setAlpha(0.6f);
			} else {
				view.setAlpha(1f);
			}
		}

		/**
		 * Items in this adapter can be used as reference to get order id
		 */
		@Override
		public long getItemId(int position) {
			OrderPosEntry entry = getItem(position);
			return entry.getId();
		}

		/**
		 * Collects the entries whose selected flag is set, in list order; the result is empty when
		 * none are selected.
		 */
		private List<OrderPosEntry> getSelectedItems() {
			List<OrderPosEntry> selectedItems = new ArrayList<>();
			for (int i = 0; i < getCount(); i++) {
				OrderPosEntry entry = getItem(i);
				if (entry != null && entry.isSelected()) {
					selectedItems.add(entry);
				}
			}
			return selectedItems;
		}

	}


}
