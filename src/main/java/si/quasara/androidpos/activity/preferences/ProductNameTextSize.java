package si.quasara.androidpos.activity.preferences;

import si.quasara.android.commons.preference.PreferenceEnum;

/**
 * Text size of product names in order lines. The stored preference value is the constant name.
 */
public enum ProductNameTextSize implements PreferenceEnum {

    SMALL(14), NORMAL(18), LARGE(22);

    private final float fontSize;

    private ProductNameTextSize(float fontSize) {
        this.fontSize = fontSize;
    }

    /**
     * Size in sp, as TextView.setTextSize(float) takes it.
     */
    public float getFontSize() {
        return fontSize;
    }

    @Override
    public String getPreferenceEntry() {
        return toString();
    }

    @Override
    public String getPreferenceEntryValue() {
        return toString();
    }
}
