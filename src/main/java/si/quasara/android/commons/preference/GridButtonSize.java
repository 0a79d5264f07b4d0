package si.quasara.android.commons.preference;

/**
 * Size of the square buttons of a PosGridView. The stored preference value is the constant name.
 */
public enum GridButtonSize implements PreferenceEnum {

    SMALL(70), MEDIUM(100), LARGE(130);

    private final int sizeDp;

    private GridButtonSize(int sizeDp) {
        this.sizeDp = sizeDp;
    }

    /**
     * Button width and height in dp.
     */
    public int getSizeDp() {
        return sizeDp;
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
