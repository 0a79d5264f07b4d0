/*
 * Controls the printer by opening the character file at getPath and passing fixed ASCII command
 * strings to it, with a fresh stream for each batch. Activation sends the activate command and
 * then the four-step convert sequence, and records the state in JbStaticStatus, while deactivation
 * clears that state. Status queries read that shared flag rather than the bytes from the device,
 * so the flag reflects only calls made through this class.
 */
package si.quasara.android.commons.io.gpio.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import si.quasara.android.commons.io.gpio.GpioDevice;

public class JbGpio implements GpioDevice {


    private static final String ACTIVATE_PRINTER_COMMAND = "01PRINTER_CTL";
    private static final String DEACTIVATE_PRINTER_COMMAND = "00PRINTER_CTL";
    private static final String PRINTER_STATUS_COMMAND = "10PRINTER_CTL";

    /**
     * Order matters here: sendCommands goes through the four entries in list order, and every
     * instance shares the same static list.
     */
    private static final List<byte[]> CONVERT_PRINTER_COMMANDS;
    static {
        CONVERT_PRINTER_COMMANDS = new ArrayList<byte[]>();
        CONVERT_PRINTER_COMMANDS.add("00UART7_EN".getBytes());
        CONVERT_PRINTER_COMMANDS.add("00UART7_SEL00".getBytes());
        CONVERT_PRINTER_COMMANDS.add("01UART7_SEL10".getBytes());
        CONVERT_PRINTER_COMMANDS.add("00UART7_EN".getBytes());
    }


    public String getPath() {
        return "/dev/ctrl_gpio";
    }

    @Override
    public boolean activatePrinter() {
        sendCommand(getActivatePrinterCommand());
        // Activation always continues with the convert sequence, so each activatePrinter call
        // processes five command arrays in total.
        convertPrinter();
        JbStaticStatus.setPrinterActive();
        return true;
    }

    @Override
    public boolean deactivatePrinter() {
        sendCommand(getDeactivatePrinterCommand());
        JbStaticStatus.setPrinterInactive();
        return true;
    }

    @Override
    public boolean convertPrinter() {
        sendCommands(getConvertPrinterCommands());
        return true;
    }

    @Override
    public void showOnCustomerDisplay(String text) {
        //This device does not have a customer display!
    }

    @Override
    public void openCashBox() {
        //This device does not have a cash box
    }

    private byte[] getActivatePrinterCommand() {
        return ACTIVATE_PRINTER_COMMAND.getBytes();
    }

    private byte[] getDeactivatePrinterCommand() {
        return DEACTIVATE_PRINTER_COMMAND.getBytes();
    }

    private List<byte[]> getConvertPrinterCommands() {
        return CONVERT_PRINTER_COMMANDS;
    }

    @Override
    public byte[] getPrinterStatusCommand() {
        return PRINTER_STATUS_COMMAND.getBytes();
    }

    @Override
    public boolean checkPrinterStatusResult(byte[] result) {
        // The result bytes are ignored; the answer is the static flag set by activatePrinter and
        // cleared by deactivatePrinter.
        return JbStaticStatus.isPrinterActive();
    }

    private void sendCommand(byte[] command) {
        sendCommands(Collections.singletonList(command));
    }

    private void sendCommands(List<byte[]> commands) {
        // One stream is opened per batch and closed in finally, so a failure on any command still
        // releases the file; IOExceptions, including a missing device file reported by
        // getInputStream, surface as RuntimeException.
        final FileInputStream inputStream = getInputStream();
        try {
            for (byte[] command : commands) {
                inputStream.read(command);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private FileInputStream getInputStream() {
        try {
            return new FileInputStream(new File(getPath()));
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean isPrinterActive() {
        final byte[] command = getPrinterStatusCommand();
        final FileInputStream inputStream = getInputStream();
        try {
            inputStream.read(command);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        // Returns the static flag, whatever the read placed in the command array.
        return checkPrinterStatusResult(command);
    }
}
