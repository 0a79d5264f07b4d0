/*
 * Payment method shown as an always-active grid item labelled by its name, with no bottom text. It
 * carries an optional money value, a sort order and a code. Its colour depends on the
 * application's black-and-white theme setting.
 */
package si.quasara.androidpos.data;

import android.content.Context;
import android.graphics.Color;

import si.quasara.android.commons.data.Money;
import si.quasara.android.commons.data.NamedEntity;
import si.quasara.android.commons.gui.GridItem;
import si.quasara.androidpos.PosApplication;

public class PaymentMethod extends NamedEntity implements GridItem {
	
    /**
     * Grey, used unless the black-and-white theme is on; in that case the grid shows white.
     */
    private static final Integer DEFAULT_DISPLAY_COLOR = Color.GRAY;
    private Money value;
	private Integer sortOrder;
	private String code;
	
	public PaymentMethod(long id, String name, Money value, Integer sortOrder, String code) {
		super(id, name);
		this.value = value;
		this.sortOrder = sortOrder;
		this.code = code;
	}
	
	public Money getValue() {
		return value;
	}
	
	/**
	 * True only when a value was supplied; a null value means none.
	 */
	public boolean hasValue() {
		return getValue() != null;
	}
	
	public Integer getSortOrder() {
		return sortOrder;
	}

	@Override
	public String getMainText() {
		return getName();
	}

	@Override
	public int getDisplayColorRgb() {
	    // The theme flag is read from the application on every call, so a theme change shows up
	    // without recreating the object.
	    if (PosApplication.getInstance().isUseBlackAndWhiteTheme()) {
	        return Color.WHITE;
	    }
		return DEFAULT_DISPLAY_COLOR;
	}
	
	public String getCode() {
	    return code;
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
