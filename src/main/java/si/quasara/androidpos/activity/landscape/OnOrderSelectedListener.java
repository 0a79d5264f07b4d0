/*
 * Callback for a chosen order; LandscapePosActivity loads and shows it.
 */
package si.quasara.androidpos.activity.landscape;

import si.quasara.androidpos.data.OrderPosEntry;

public interface OnOrderSelectedListener
{
    void onOrderSelected(OrderPosEntry orderPosEntity);
}
