package si.quasara.android.commons.gui;

import android.graphics.drawable.GradientDrawable;

/**
 * Solid background of the given colour with rounded corners.
 */
public class RoundedBackgroundDrawable extends GradientDrawable {

    private static final int CORNER_RADIUS_DP = 8;

    public RoundedBackgroundDrawable(int color) {
        setShape(RECTANGLE);
        setColor(color);
        setCornerRadius(DipHelper.getDipInPx(CORNER_RADIUS_DP));
    }
}
