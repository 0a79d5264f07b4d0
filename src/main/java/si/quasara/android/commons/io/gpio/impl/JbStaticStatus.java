package si.quasara.android.commons.io.gpio.impl;

/**
 * Last printer power state set through JbGpio. Kept in one static place because the device node
 * cannot be read back.
 */
public final class JbStaticStatus {

    private static volatile boolean printerActive;

    private JbStaticStatus() {
    }

    public static void setPrinterActive() {
        printerActive = true;
    }

    public static void setPrinterInactive() {
        printerActive = false;
    }

    public static boolean isPrinterActive() {
        return printerActive;
    }
}
