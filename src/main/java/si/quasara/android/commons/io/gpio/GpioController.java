package si.quasara.android.commons.io.gpio;

/**
 * Switches the built-in printer of a device on and off through its GpioDevice.
 */
public class GpioController {

    private final GpioDevice gpioDevice;

    public GpioController(GpioDevice gpioDevice) {
        this.gpioDevice = gpioDevice;
    }

    public boolean isPrinterActive() {
        return gpioDevice.isPrinterActive();
    }

    public void activatePrinter() {
        gpioDevice.activatePrinter();
    }

    public void deactivatePrinter() {
        gpioDevice.deactivatePrinter();
    }
}
