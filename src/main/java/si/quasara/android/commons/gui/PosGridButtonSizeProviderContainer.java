package si.quasara.android.commons.gui;

import si.quasara.android.commons.preference.GridButtonSize;

/**
 * Holds the application's PosGridButtonSizeProvider. Until one is set, grids use MEDIUM buttons
 * and fit as many columns as the width allows.
 */
public class PosGridButtonSizeProviderContainer {

    private static final PosGridButtonSizeProvider DEFAULT_PROVIDER = new PosGridButtonSizeProvider() {
        @Override
        public GridButtonSize getPosGridButtonSize() {
            return GridButtonSize.MEDIUM;
        }

        @Override
        public int getNumberOfColumns() {
            return 0;
        }
    };

    private static PosGridButtonSizeProvider provider;

    public static void setProvider(PosGridButtonSizeProvider provider) {
        PosGridButtonSizeProviderContainer.provider = provider;
    }

    public static PosGridButtonSizeProvider getProvider() {
        return provider == null ? DEFAULT_PROVIDER : provider;
    }
}
