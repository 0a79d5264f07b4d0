package si.quasara.android.commons.gui;

import android.content.Context;

/**
 * Something shown as a button in a PosGridView: its id is the grid row id.
 */
public interface GridItem {

    Long getId();

    /**
     * The button's caption.
     */
    String getMainText();

    /**
     * Small hint in the button's bottom corner, or null for none.
     */
    String getBottomText(Context context);

    /**
     * The button's background colour, as an ARGB int.
     */
    int getDisplayColorRgb();

    /**
     * An inactive item is still shown, but dimmed.
     */
    boolean isActive();
}
