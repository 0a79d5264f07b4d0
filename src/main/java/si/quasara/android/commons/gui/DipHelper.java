/*
 * Static density conversions that all depend on display metrics stored once through
 * setDisplayMetrics. Every method except the setter first checks that the metrics were set and
 * throws a RuntimeException if not.
 */
package si.quasara.android.commons.gui;

import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DipHelper {

    private static DisplayMetrics displayMetrics;

    public static void setDisplayMetrics(DisplayMetrics displayMetrics) {
        DipHelper.displayMetrics = displayMetrics;
    }

    public static int getRelSwipeMaxOffPath() {
        checkDisplayMetricsSet();
        // Scales 250 dp to pixels and rounds by adding 0.5 before the int cast. At densityDpi 320
        // against the default 160 this gives 500 pixels. The next two methods do the same for 120
        // and 200.
        return (int) (displayMetrics.densityDpi * 250f / DisplayMetrics.DENSITY_DEFAULT  + 0.5);
    }

    public static int getRelSwipeMinDistance() {
        checkDisplayMetricsSet();
        return (int) (displayMetrics.densityDpi * 120f / DisplayMetrics.DENSITY_DEFAULT  + 0.5);
    }

    public static int getRelSwipeThresholdVelocity() {
        checkDisplayMetricsSet();
        return (int) (displayMetrics.densityDpi * 200f / DisplayMetrics.DENSITY_DEFAULT  + 0.5);
    }

    private static void checkDisplayMetricsSet() {
        if (displayMetrics == null) {
            throw new RuntimeException("Set display metrics on DipHelper first");
        }
    }

    public static int getDipInPx(int dipValue) {
        checkDisplayMetricsSet();
        // The cast truncates the scaled value rather than rounding it.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, displayMetrics);
    }

    public static float pxToDp(float px) {
        checkDisplayMetricsSet();
        // This is the inverse of the scaling above: 480 px at densityDpi 320 gives 480 / 2 = 240
        // dp.
        return px / (displayMetrics.densityDpi / (float)DisplayMetrics.DENSITY_DEFAULT);
    }
}
