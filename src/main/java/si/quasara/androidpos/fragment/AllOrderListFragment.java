/*
 * Portrait order list that lists all orders and shows each order's sales agent.
 */
package si.quasara.androidpos.fragment;

public class AllOrderListFragment extends PortraitOrderListFragment {

    @Override
    public OrderListType getListType() {

        return OrderListType.ALL;
    }

    @Override
    protected boolean showSalesAgent() {

        return true;
    }
}
