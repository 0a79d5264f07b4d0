package si.quasara.android.commons.gui;

/**
 * Holds the optional provider that says whether the strong ("super") button colour scheme is in
 * use; screens then draw their own buttons and totals in black on white.
 */
public class PosGridButtonSuperColorProviderContainer {

    private static Provider provider;

    public static void setProvider(Provider provider) {
        PosGridButtonSuperColorProviderContainer.provider = provider;
    }

    public static boolean isSet() {
        return provider != null;
    }

    /**
     * Null until a provider is set; check isSet first.
     */
    public static Provider getProvider() {
        return provider;
    }

    public static interface Provider {

        boolean isSuperColorInUse();
    }
}
