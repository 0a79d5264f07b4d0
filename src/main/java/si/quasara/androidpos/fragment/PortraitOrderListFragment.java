/*
 * Passes each list action to the hosting PosActivity, which is cached in onActivityCreated, so the
 * host must be a PosActivity or the cast fails. The list type and showSalesAgent are still left to
 * subclasses.
 */
package si.quasara.androidpos.fragment;

import android.os.Bundle;

import si.quasara.androidpos.activity.PosActivity;
import si.quasara.androidpos.data.OrderPosEntry;

public abstract class PortraitOrderListFragment extends OrderListFragment {

    private PosActivity activity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (PosActivity) getActivity();
    }

    @Override
    protected void performOnListItemClick(OrderPosEntry orderEntry) {
        activity.startOrderActivity(orderEntry.getId());
    }

    @Override
    protected void changeServicePoint(OrderPosEntry orderPosEntry) {
        activity.changeServicePoint(orderPosEntry);
    }

    @Override
    protected void changeSalesCode(OrderPosEntry orderEntry) {
        activity.changeSalesCode(orderEntry);
    }

    @Override
    protected void splitOrder(OrderPosEntry orderPosEntry) {
        activity.splitOrder(orderPosEntry);
    }

    @Override
    protected void selectPayment(OrderPosEntry orderPosEntry) {
        activity.selectPayment(orderPosEntry);
    }

}
