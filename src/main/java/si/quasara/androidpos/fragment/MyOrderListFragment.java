/*
 * A portrait order list limited to the current user's orders, with the sales agent hidden.
 */
package si.quasara.androidpos.fragment;

public class MyOrderListFragment extends PortraitOrderListFragment {

    @Override
    public OrderListFragment.OrderListType getListType() {
        return OrderListFragment.OrderListType.CURRENT_USER;
    }

    @Override
    protected boolean showSalesAgent() {
        return false;
    }
}
