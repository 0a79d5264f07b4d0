package si.quasara.android.commons.preference;

/**
 * When the cash drawer is opened: never, or before each receipt is printed. The stored preference
 * value is the constant name.
 */
public enum CashboxUsageMode implements PreferenceEnum {

    NONE, BEFORE_RECEIPT_PRINTED;

    @Override
    public String getPreferenceEntry() {
        return toString();
    }

    @Override
    public String getPreferenceEntryValue() {
        return toString();
    }
}
