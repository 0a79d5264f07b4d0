/*
 * Service point, such as a table or counter, shown as an always-active grid item. It has its own
 * colour and order number and belongs to a service area. The constructor builds a ServiceArea from
 * flattened fields, and sorting goes first by that area's order and then by the point's own order.
 */
package si.quasara.androidpos.data;

import android.content.Context;
import android.graphics.Color;

import si.quasara.android.commons.data.NamedEntity;
import si.quasara.android.commons.gui.GridItem;
import si.quasara.androidpos.PosApplication;

public class ServicePoint extends NamedEntity implements Comparable<ServicePoint>, GridItem {

	/**
	 * Stored as an Integer but returned as an int, so it must not be null unless the
	 * black-and-white theme is on.
	 */
	private Integer displayColorRgb;
	private Integer orderNumber;
	private ServiceArea serviceArea;
    private boolean vip;
	
	public ServicePoint(long id, String name, int orderNumber, Integer displayColorRgb, int serviceAreaOrderNumber, String serviceAreaName, long serviceAreaId, boolean vip) {
		super(id, name);
		this.orderNumber = orderNumber;
		this.displayColorRgb = displayColorRgb;
        // Each service point gets its own ServiceArea instance built from the flattened arguments,
        // even when several points share the same area id.
        this.serviceArea = new ServiceArea(serviceAreaId, serviceAreaName, serviceAreaOrderNumber);
        this.vip = vip;
	}

	@Override
	public String getMainText() {
		return getName();
	}
	
	@Override
	public int getDisplayColorRgb() {
	    // The black-and-white theme overrides the point's own colour with white.
	    if (PosApplication.getInstance().isUseBlackAndWhiteTheme()) {
	        return Color.WHITE;
	    }
		return displayColorRgb;
	}
	
	public Integer getOrderNumber() {
		return orderNumber;
	}
	
    public Integer getServiceAreaSortOrder() {
        return serviceArea.getOrderNumber();
    }

    public String getServiceAreaName() {
        return serviceArea.getName();
    }
    
    public Long getServiceAreaId() {
        return serviceArea.getId();
    }

    public boolean isVip() {
        return vip;
    }

    @Override
	public String toString() {
		return getName();
	}

	@Override
	public int compareTo(ServicePoint another) {
		// Area order comes first: area 1 with point 5 sorts before area 2 with point 1. Points in
		// the same area then sort by their own order number.
		int compareTo = getServiceAreaSortOrder().compareTo(another.getServiceAreaSortOrder());
		if (compareTo == 0) {
			return getOrderNumber().compareTo(another.getOrderNumber());
		} else {
			return compareTo;
		}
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
