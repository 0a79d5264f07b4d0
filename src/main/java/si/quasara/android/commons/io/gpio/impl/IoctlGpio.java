package si.quasara.android.commons.io.gpio.impl;

import java.io.FileOutputStream;
import java.io.IOException;

import si.quasara.android.commons.io.gpio.GpioDevice;

/**
 * GPIO driven through a control device file: every call writes one command line ("PRINTER_POWER
 * 1", "UART_SEL PRINTER", ...) to the file at getPath. The printer and the customer display share
 * one serial line, so showing text on the display switches the line away from the printer, which
 * then counts as inactive until activatePrinter switches it back. The active state is kept here,
 * as the file cannot be read back.
 */
public class IoctlGpio implements GpioDevice {

    private static final String DEFAULT_PATH = "/dev/ioctl_gpio";

    private static final String PRINTER_POWER_ON_COMMAND = "PRINTER_POWER 1";
    private static final String PRINTER_POWER_OFF_COMMAND = "PRINTER_POWER 0";
    private static final String PRINTER_STATUS_COMMAND = "PRINTER_STATUS";
    private static final String SELECT_PRINTER_COMMAND = "UART_SEL PRINTER";
    private static final String SELECT_DISPLAY_COMMAND = "UART_SEL DISPLAY";
    private static final String DISPLAY_COMMAND_PREFIX = "DISPLAY ";
    private static final String CASHBOX_HIGH_COMMAND = "CASHBOX 1";
    private static final String CASHBOX_LOW_COMMAND = "CASHBOX 0";
    /**
     * How long the cash box line is held high to release the drawer.
     */
    private static final int CASHBOX_PULSE_MILLIS = 100;

    private String path = DEFAULT_PATH;
    private boolean printerActive;

    public String getPath() {
        return path;
    }

    /**
     * The control file written to; /dev/ioctl_gpio unless set.
     */
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public synchronized boolean activatePrinter() {
        sendCommand(PRINTER_POWER_ON_COMMAND);
        convertPrinter();
        printerActive = true;
        return true;
    }

    @Override
    public synchronized boolean deactivatePrinter() {
        sendCommand(PRINTER_POWER_OFF_COMMAND);
        printerActive = false;
        return true;
    }

    @Override
    public synchronized boolean convertPrinter() {
        sendCommand(SELECT_PRINTER_COMMAND);
        return true;
    }

    @Override
    public byte[] getPrinterStatusCommand() {
        return PRINTER_STATUS_COMMAND.getBytes();
    }

    @Override
    public synchronized boolean checkPrinterStatusResult(byte[] result) {
        // The result bytes are ignored; the answer is the last state set here.
        return printerActive;
    }

    @Override
    public synchronized boolean isPrinterActive() {
        return printerActive;
    }

    @Override
    public synchronized void showOnCustomerDisplay(String text) {
        sendCommand(SELECT_DISPLAY_COMMAND);
        sendCommand(DISPLAY_COMMAND_PREFIX + text);
        // The serial line now belongs to the display.
        printerActive = false;
    }

    @Override
    public synchronized void openCashBox() {
        sendCommand(CASHBOX_HIGH_COMMAND);
        try {
            Thread.sleep(CASHBOX_PULSE_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            sendCommand(CASHBOX_LOW_COMMAND);
        }
    }

    /**
     * Appends the command and a line feed to the control file. Any IOException surfaces as a
     * RuntimeException.
     */
    private void sendCommand(String command) {
        try {
            FileOutputStream outputStream = new FileOutputStream(path, true);
            try {
                outputStream.write((command + "\n").getBytes());
                outputStream.flush();
            } finally {
                outputStream.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
