/*
 * Named service area shown as an always-active grid item. It is light grey, or white under the
 * black-and-white theme, and areas sort by their order number.
 */
package si.quasara.androidpos.data;

import android.content.Context;
import android.graphics.Color;

import si.quasara.android.commons.data.NamedEntity;
import si.quasara.android.commons.gui.GridItem;
import si.quasara.androidpos.PosApplication;

public class ServiceArea extends NamedEntity implements GridItem, Comparable<ServiceArea> {
    
    /**
     * Sort key used by compareTo, and by ServicePoint through getServiceAreaSortOrder; it must not
     * be null when sorting.
     */
    private Integer orderNumber;
    
    public ServiceArea(long id, String name, Integer orderNumber) {
        super(id, name);
        this.orderNumber = orderNumber;
    }

    @Override
    public String getMainText() {
        return getName();
    }

    @Override
    public int getDisplayColorRgb() {
        if (PosApplication.getInstance().isUseBlackAndWhiteTheme()) {
            return Color.WHITE;
        }
        return Color.LTGRAY;
    }

    public Integer getOrderNumber() {
        return orderNumber;
    }
    
    @Override
    public int compareTo(ServiceArea another) {
        // Ascending by order number, so area 1 comes before area 3; names play no part.
        return this.orderNumber.compareTo(another.orderNumber);
    }

    @Override
    public String getBottomText(Context context) {
        return null;
    }

    @Override
    public boolean isActive() {
        return true;
    }

}
