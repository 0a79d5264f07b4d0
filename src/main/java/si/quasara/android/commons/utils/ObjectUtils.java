package si.quasara.android.commons.utils;

/**
 * Object helpers.
 */
public class ObjectUtils {

    /**
     * The value, or the fallback when the value is null.
     */
    public static <T> T coalesce(T value, T fallback) {
        return value != null ? value : fallback;
    }
}
