package si.quasara.android.commons.gui;

import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;

/**
 * Solid background of the given colour with rounded corners.
 */
public class RoundedBackgroundDrawable extends GradientDrawable {

    private static final float CORNER_RADIUS_DP = 8;

    public RoundedBackgroundDrawable(int color) {
        setShape(RECTANGLE);
        setColor(color);
        setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CORNER_RADIUS_DP,
                Resources.getSystem().getDisplayMetrics()));
    }
}
