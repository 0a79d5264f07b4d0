/*
 * Sends an ESC/POS print job to a printer over a serial port and can also power the printer
 * through a GPIO controller. print may first open the cash drawer, then builds the job's bytes and
 * powers on GPIO if needed. It then opens a port from SerialPortProvider and writes each command
 * with its own flush and a fixed pause, ending with the cut and print-and-feed commands. The
 * power-saving flag is read once in the constructor; when it is set and GPIO exists, the printer
 * is switched off again after every job. GPIO exists only when the printer model asks for GPIO
 * action; otherwise every GPIO method does nothing.
 */
package si.quasara.android.commons.printer.serial;

import android.content.Context;

import android_serialport_api.SerialPort;

import androidx.preference.PreferenceManager;

import java.io.BufferedOutputStream;
import java.io.IOException;

import si.quasara.android.commons.DeviceHelper;
import si.quasara.android.commons.io.gpio.GpioController;
import si.quasara.android.commons.printer.ControlledPrintBytes;
import si.quasara.android.commons.printer.DraftPrint;
import si.quasara.android.commons.printer.EscPosPrinter;
import si.quasara.android.commons.printer.PrintBytes;
import si.quasara.android.commons.printer.PrintingException;
import si.quasara.android.commons.printer.database.PrinterModel;
import si.quasara.android.commons.task.TaskHandler;

@SuppressWarnings("WeakerAccess")
public class SerialPrinter extends EscPosPrinter {

    /**
     * Pause in milliseconds after each flushed write, so the printer can take in one command
     * before the next arrives.
     */
    public static final long LATENCY = 34l;
    /**
     * Longer pause in milliseconds after the whole job has been flushed.
     */
    private static final int LATENCY_TIME = 250;
    private static final int BUFFER_SIZE = 1024;

    private boolean powerSaving;

    /**
     * Stays null when the model needs no GPIO action, and isGpioInUse depends on that null.
     */
    private GpioController gpioController;

    /**
     * Read only in the constructor, so changing the preference later has no effect on printers
     * that already exist.
     */
    public static String POWER_SAVING_PREFERENCE_KEY = "SERIAL_PRINTER_POWER_SAVING_ENABLED";

    public SerialPrinter(PrinterModel printerModel, Context context) {
        super(printerModel);

        // Defaults to false when the preference has never been stored.
        powerSaving = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(POWER_SAVING_PREFERENCE_KEY, false);

        if(printerModel.isGpioActionNeeded()) {
            gpioController = new GpioController(printerModel.getGpioDevice());
        }
    }

    @Override
    public byte[] getPrintAreaCommand() {
        return new byte[0]; //not implemented
    }

    @Override
    public void print(DraftPrint print, TaskHandler errorHandler) throws PrintingException {

        PrinterModel printerModel = getPrinterModel();

        // The drawer is opened before the job data is built and before GPIO is powered on.
        if(print.isOpenCashDrawerBeforePrint()) {
            openCashDrawer();
        }

        ControlledPrintBytes data = print.getData(this);
        // Powering on includes a 1200 ms wait, unless the controller already reports the printer
        // as active.
        activateGpioIfNecessary();
        try {
            // If opening the port fails, the outer catch handles it: there is no port to close, so
            // it only turns off GPIO.
            SerialPort serialPort = SerialPortProvider.getSerialPort(printerModel);
            int commandsCount = 0;
            try {
                BufferedOutputStream outputStream = new BufferedOutputStream(serialPort.getOutputStream());

                // CHD6800 devices skip this wake-up write and do the write in
                // setPrinterEncodingTableIfNecessary instead.
                if(!DeviceHelper.isCHD6800()) {
                    // activate printer
                    outputStream.write(new byte[]{});
                    outputStream.flush();
                    Thread.sleep(LATENCY);
                }

                setPrinterEncodingTableIfNecessary(outputStream);
                for(PrintBytes printBytes : data.getPrintBytes()) {
                    
                    // The running total of commands sets how long the power-saving wait lasts
                    // after the job.
                    commandsCount += printBytes.getCommands().size();
                    
                    // Each command is flushed alone and followed by LATENCY, so a job of 20
                    // commands spends at least 20 × 34 = 680 ms in these pauses.
                    for(byte[] command : printBytes.getCommands()) {
                        outputStream.write(command);
                        outputStream.flush();
                        Thread.sleep(LATENCY);
                    }

                    // QR code parts get one extra LATENCY pause after their commands.
                    switch(printBytes.getType()){
                        case QR_CODE: {
                            Thread.sleep(LATENCY);
                            break;
                        }
                    }
                }

                // The cut command goes into the buffer before print-and-feed, and the two are
                // flushed together.
                if(hasCutter()) {
                    outputStream.write(getCutCommand());
                }
                outputStream.write(getPrintAndLineFeedCommand());
                outputStream.flush();

                // give the printer time to process the sent data
                Thread.sleep(LATENCY_TIME);

                // Success is reported before the power-saving wait, so the caller hears OK while
                // this thread may still be sleeping.
                errorHandler.sendOkMessage();

                if(isGpioInUse() && powerSaving) {
                    // Keeps the printer powered long enough to finish, because finally switches
                    // GPIO off when power saving is on.
                    Thread.sleep(calculatePowerSavingLatency(commandsCount));
                }
            } catch(IOException e) {
                // I/O failures and interruptions both become a PrintingException, and finally
                // still closes the port.
                throw new PrintingException(e);
            } catch(InterruptedException e) {
                throw new PrintingException(e);
            } finally {
                // The port is closed on every outcome once it has been opened, and GPIO is
                // switched off only in power-saving mode.
                serialPort.close();
                if(shouldEnableGpioOnTheFly()) {
                    deactivateGpio();
                }
            }
        } catch(IOException e) {
            if(shouldEnableGpioOnTheFly()) {
                deactivateGpio();
            }
            throw new PrintingException(e);
        }
    }

    private void setPrinterEncodingTableIfNecessary(BufferedOutputStream outputStream) throws IOException, InterruptedException {
        // Only CHD6800 devices send this extra write, in place of the wake-up write that print
        // sends on other devices.
        if(DeviceHelper.isCHD6800()){
            // activate encoding table
            outputStream.write(new byte[]{});
            outputStream.flush();
            Thread.sleep(LATENCY);
        }
    }

    /**
     * Activates GPIO if it is in use and the printer is not active yet.
     * See documentation of {@link #shouldEnableGpioOnTheFly()} method for more information
     * @throws PrintingException
     */
    public void activateGpioIfNecessary() throws PrintingException {
        if(isGpioInUse() && !gpioController.isPrinterActive()) {
            activateGpio();
        }
    }

    /**
     * Activates GPIO if it is in use and waits for the printer to start.
     * See documentation of {@link #shouldEnableGpioOnTheFly()} method for more information
     * @throws PrintingException
     */
    public void activateGpio() throws PrintingException {
        if(isGpioInUse()) {
            gpioController.activatePrinter();
            try {
                // Gives the printer time to start after power-on, before any data is sent.
                Thread.sleep(1200);
            } catch(InterruptedException e) {
                throw new PrintingException(e);
            }
        }
    }

    private boolean isGpioInUse() {
        return gpioController != null;
    }

    /**
     * See documentation of {@link #shouldEnableGpioOnTheFly()} method for more information
     */
    public void deactivateGpio() {
        if(isGpioInUse()) {
            gpioController.deactivatePrinter();
        }
    }

    /**
     * If GPIO is in use and power saving is turned on, GPIO is deactivated at the end of
     * {@link #print(DraftPrint, TaskHandler)}.
     *
     * @return true if GPIO is in use and power saving is turned on
     */
    public boolean shouldEnableGpioOnTheFly() {
        return isGpioInUse() && powerSaving;
    }

    /**
     * Three cases: on CHD6800 the drawer command is sent over its own serial port, on JePower
     * devices a CashboxController is used, and on other devices nothing happens.
     */
    private void openCashDrawer() throws PrintingException {
        if(DeviceHelper.isCHD6800()) {
            try {
                PrinterModel printerModel = getPrinterModel();

                if (printerModel != null) {
                    // Open cash drawer
                    try {
                        SerialPort serialPort = SerialPortProvider.getSerialPort(printerModel);
                        BufferedOutputStream outputStream = new BufferedOutputStream(serialPort.getOutputStream());
                        outputStream.write(getOpenDrawerCommand());
                        outputStream.flush();
                        Thread.sleep(LATENCY);
                        serialPort.close();
                    } catch(InterruptedException e) {
                        throw new PrintingException(e);
                    } catch(IOException e) {
                        throw new PrintingException(e);
                    }
                }

            } catch(PrintingException e) {
                // Failures on the CHD6800 path are only logged, so the print job goes on without
                // the drawer.
                e.printStackTrace();
            }
        }else{
            if(DeviceHelper.isJePower()) {
                new CashboxController().open();
            }
        }
    }

    private long calculatePowerSavingLatency(int commandsCount) {
        // For example, 10 commands give 1800 + 10 × 34 = 2140 ms.
        return 1800 + (commandsCount * LATENCY);
    }
}
