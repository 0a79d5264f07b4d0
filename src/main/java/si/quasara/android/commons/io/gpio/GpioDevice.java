package si.quasara.android.commons.io.gpio;

/**
 * GPIO lines of a POS device: power and serial-line switching of the built-in printer, and, where
 * the device has them, the customer display and the cash box.
 */
public interface GpioDevice {

    boolean activatePrinter();

    boolean deactivatePrinter();

    /**
     * Switches the shared serial line over to the printer.
     */
    boolean convertPrinter();

    byte[] getPrinterStatusCommand();

    boolean checkPrinterStatusResult(byte[] result);

    boolean isPrinterActive();

    void showOnCustomerDisplay(String text);

    void openCashBox();
}
