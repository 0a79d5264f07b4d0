/*
 * Order list for the landscape layout that hands a tapped order to the host activity, which must
 * implement OnOrderSelectedListener. The per-order actions for service point, sales code,
 * splitting and payment, and the context menu, are overridden with empty bodies, so they do
 * nothing here. The list type and the sales-agent flag come from the arguments bundle that
 * newInstance fills.
 */
package si.quasara.androidpos.activity.landscape;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;

import si.quasara.androidpos.data.OrderPosEntry;
import si.quasara.androidpos.fragment.OrderListFragment;

/**
 * NOTA: Landscape fragment ne podpira nekaterih akcij in funkcionalnosti
 */
public class LandscapeOrderListFragment extends OrderListFragment {
	
	private static final String ORDER_LIST_TYPE = "order_list_type";
	
	private static final String SHOW_SALES_AGENT = "show_sales_agent";
	
	
	OnOrderSelectedListener callback;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		try {
			// The cast runs at attach time, so a host of the wrong type fails as soon as it is
			// attached rather than on the first click.
			callback = (OnOrderSelectedListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement OnOrderSelectedListener and OrderEntityManagerProvider");
		}
	}

	@Override
	protected void performOnListItemClick(OrderPosEntry order) {
		callback.onOrderSelected(order);
	}

	@Override
	protected void changeServicePoint(OrderPosEntry orderPosEntry) {}

	@Override
	protected void changeSalesCode(OrderPosEntry orderPosEntry) {}

	@Override
	protected void splitOrder(OrderPosEntry orderPosEntry) {}

	@Override
	protected void selectPayment(OrderPosEntry orderPosEntry) {}

	@Override
	public OrderListType getListType() {
		// Without arguments the list type is null; the stored name is turned back into the enum
		// with valueOf, which matches only names written by newInstance.
		return getArguments() != null ? OrderListType.valueOf(getArguments().getString(ORDER_LIST_TYPE)) : null;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {}
	
	@Override
	protected boolean showSalesAgent() {
		// Without arguments, sales agents are not shown.
		return getArguments() != null ? getArguments().getBoolean(SHOW_SALES_AGENT) : false;
	}

	
	/**
	 * Builds the fragment with its settings in the arguments bundle; the list type is stored by
	 * enum name, which getListType reverses.
	 */
	public static LandscapeOrderListFragment newInstance(OrderListType orderListType, boolean showSalesAgent) {
		LandscapeOrderListFragment landscapeOrderListFragment = new LandscapeOrderListFragment();
		
		Bundle args = new Bundle();
		args.putBoolean(SHOW_SALES_AGENT, showSalesAgent);
		args.putString(ORDER_LIST_TYPE, orderListType.name());
		
		landscapeOrderListFragment.setArguments(args);
		
		return landscapeOrderListFragment;
	}
}
