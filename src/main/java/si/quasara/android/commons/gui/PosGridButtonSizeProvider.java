package si.quasara.android.commons.gui;

import si.quasara.android.commons.preference.GridButtonSize;

/**
 * Tells PosGridView and PosGridAdapter how large the grid buttons are and how many columns the
 * grid has.
 */
public interface PosGridButtonSizeProvider {

    GridButtonSize getPosGridButtonSize();

    /**
     * A fixed column count, or 0 to fit as many columns of the button size as the width allows.
     */
    int getNumberOfColumns();
}
