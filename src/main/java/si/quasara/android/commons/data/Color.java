package si.quasara.android.commons.data;

/**
 * A colour as an RGB value (0xRRGGBB), written as "#RRGGBB".
 */
public class Color {

    private final int rgb;

    public Color(int rgb) {
        this.rgb = rgb & 0xFFFFFF;
    }

    /**
     * Parses "#RRGGBB" or "RRGGBB".
     */
    public static Color parse(String text) {
        return new Color(Integer.parseInt(text.startsWith("#") ? text.substring(1) : text, 16));
    }

    public int getRgb() {
        return rgb;
    }

    public String toHexString() {
        return String.format("#%06X", rgb);
    }
}
