package si.quasara.android.commons.preference.scale;

/**
 * Weight scale models; the preference WEIGHT_SCALE_MODEL holds the constant name.
 */
public enum WeightScaleModel {
    LIBELA_ELSI_G30;

    /**
     * True only when s is exactly a constant name, case-sensitive.
     */
    public static boolean containsValueOf(String s) {
        try {
            valueOf(s);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
