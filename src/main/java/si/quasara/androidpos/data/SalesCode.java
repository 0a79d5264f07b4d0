/*
 * Sales code shown as an always-active white grid item labelled by its name, with no bottom text.
 * Its description is the only field that can change after construction.
 */
package si.quasara.androidpos.data;

import android.content.Context;
import android.graphics.Color;

import si.quasara.android.commons.data.NamedEntity;
import si.quasara.android.commons.gui.GridItem;

public class SalesCode extends NamedEntity implements GridItem {

	private String description;
	
	public SalesCode(long id, String name, String description) {
		super(id, name);
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	@Override
	public String getMainText() {
		// Shows the name only; the description never appears in the grid text.
		return getName();
	}

	@Override
	public String getBottomText(Context context) {
		return null;
	}

	@Override
	public int getDisplayColorRgb() {
		return Color.WHITE;
	}

	@Override
	public boolean isActive() {
		return true;
	}
	
}
