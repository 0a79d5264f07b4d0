/*
 * Builds and handles the long-press menu for one line of an order. Both static methods find the
 * line by the adapter position in the menu info, indexed into order.getOrderLines(), so list rows
 * must follow that list's order. addItems offers options only when the line can be altered.
 * handleItemSelected maps the item id back to an action: simple changes are applied to the
 * OrderLine directly, dialogs go through OrderHelper, and comment and course editing are passed to
 * the host through OnItemSelectedCallback, which is also told to refresh after each change.
 */
package si.quasara.androidpos.activity;

import android.content.Context;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AdapterView;

import java.math.BigDecimal;

import si.quasara.android.commons.PerformAfterCallback;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.activity.order.OrderLineAgeCheck;
import si.quasara.androidpos.data.Order;
import si.quasara.androidpos.data.OrderLine;
import si.quasara.androidpos.fragment.OrderHelper;

/**
 * Context menu for an {@link OrderLine}.
 */
public class OrderLineContextMenu {

	/**
	 * Ids 100 to 106 link the items added in addItems to the cases in handleItemSelected; ids
	 * outside them fall to the default case.
	 */
	public static final int CONTEXT_MENU_DELETE_ITEM_ID = 100;
	public static final int CONTEXT_MENU_ADD_ONE_ITEM_ID = 101;
	public static final int CONTEXT_MENU_ALTER_COMMENT_ITEM_ID = 102;
	public static final int CONTEXT_MENU_ENTER_AMOUNT_ITEM_ID = 103;
	public static final int CONTEXT_MENU_SPLIT_LINE_ID = 104;
	public static final int CONTEXT_MENU_EDIT_COURSE_ITEM_ID = 105;
	public static final int CONTEXT_MENU_ALTER_DISCOUNT_ITEM_ID = 106;

	public static void addItems(ContextMenu menu, ContextMenu.ContextMenuInfo menuInfo, Order order) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// info.position indexes the order's line list directly, so the adapter's rows must be in
		// the same order.
		OrderLine orderLine = order.getOrderLines().get(info.position);
		// Since && binds tighter than ||, a line that is not yet persistent is always editable,
		// while a persisted one needs both the user's alter permission and the age check;
		// otherwise no items are added.
		if (!orderLine.isPersistent() || PosApplication.getInstance().getSignedInUser().isCanAlterOrderLines() &&
				OrderLineAgeCheck.getInstance().canBeAltered(orderLine)) {
			menu.setHeaderTitle(R.string.orderLineOptions);
			menu.add(Menu.NONE, CONTEXT_MENU_ADD_ONE_ITEM_ID, Menu.NONE, R.string.addOne);
			// The course option appears only when the loaded settings use courses.
			if (PosApplication.getInstance().getTransientStorageManager().getSettingsEntityManager().getSettings().isUsingCourses()) {
				menu.add(Menu.NONE, CONTEXT_MENU_EDIT_COURSE_ITEM_ID, Menu.NONE, R.string.editCourse);
			}
			menu.add(Menu.NONE, CONTEXT_MENU_ALTER_COMMENT_ITEM_ID, Menu.NONE, R.string.alterComment);
			menu.add(Menu.NONE, CONTEXT_MENU_ENTER_AMOUNT_ITEM_ID, Menu.NONE, R.string.enter_amount);
			menu.add(Menu.NONE, CONTEXT_MENU_ALTER_DISCOUNT_ITEM_ID, Menu.NONE, R.string.enter_discount);
			menu.add(Menu.NONE, CONTEXT_MENU_SPLIT_LINE_ID, Menu.NONE, R.string.splitLine);
			menu.add(Menu.NONE, CONTEXT_MENU_DELETE_ITEM_ID, Menu.NONE, R.string.delete);
		}
	}

	public static boolean handleItemSelected(Context context, MenuItem item, final Order order, final OnItemSelectedCallback callback) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		final OrderLine orderLine = order.getOrderLines().get(info.position);

		switch (item.getItemId()) {

			case CONTEXT_MENU_DELETE_ITEM_ID:
				orderLine.delete();
				callback.onNotifyDataChanged();
				return true;

			case CONTEXT_MENU_ADD_ONE_ITEM_ID:
				// The inventory check runs for the new quantity, e.g. quantity 2 is checked as 3,
				// and the line changes only if onAmountAvailable is called, which is also where
				// the refresh happens.
				new InventoryAmountCheckedAction(context, order, orderLine, orderLine.getQuantityAmount().add(BigDecimal.ONE)) {
					@Override
					public void onAmountAvailable() {
						orderLine.addOneToAmount();
						callback.onNotifyDataChanged();
					}
				}.execute();
				return true;

			case CONTEXT_MENU_ALTER_COMMENT_ITEM_ID:
				// Comment editing is handed to the host with the line's position and its current
				// comment.
				callback.onAlterComment(info.position, orderLine.getComment());
				return true;

			case CONTEXT_MENU_ENTER_AMOUNT_ITEM_ID:
				// The refresh runs from the dialog's callback, after the amount has been entered,
				// not when the dialog opens.
				OrderHelper.showEnterAmountDialog(context, order, orderLine, new PerformAfterCallback() {
					@Override
					public void perform() {
						callback.onNotifyDataChanged();
					}
				});
				return true;

			case CONTEXT_MENU_SPLIT_LINE_ID:
				// Splitting happens at once, so the refresh follows directly.
				OrderHelper.splitOrderLine(orderLine, order);
				callback.onNotifyDataChanged();
				return true;

			case CONTEXT_MENU_EDIT_COURSE_ITEM_ID:
				// Course editing is left entirely to the host.
				callback.onEditCourse(orderLine);
				return true;

			case CONTEXT_MENU_ALTER_DISCOUNT_ITEM_ID:
				OrderHelper.showEnterDiscountDialog(context, orderLine, new PerformAfterCallback() {
					@Override
					public void perform() {
						callback.onNotifyDataChanged();
					}
				});
				return true;

			default:
				// Returning false tells the caller that this item was not handled here.
				return false;
		}
	}

	/**
	 * Implemented by the screen showing the lines: it refreshes the list and opens the comment and
	 * course editors.
	 */
	public interface OnItemSelectedCallback {
		void onNotifyDataChanged();

		void onAlterComment(int position, String comment);

		void onEditCourse(OrderLine orderLine);
	}
}
