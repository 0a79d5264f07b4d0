package si.quasara.android.commons.printer.serial;

import android_serialport_api.SerialPort;

import java.io.File;
import java.io.IOException;

import si.quasara.android.commons.printer.database.PrinterModel;

/**
 * Opens the serial ports of the devices' built-in printers and displays. Each call opens a new
 * port, which the caller closes.
 */
public class SerialPortProvider {

    private static final int PRINTER_BAUD_RATE = 115200;

    private static File deviceDirectory = new File("/dev");

    /**
     * Sets the folder that holds the serial device nodes; /dev unless set.
     */
    public static void setDeviceDirectory(File directory) {
        deviceDirectory = directory;
    }

    /**
     * @throws IOException if the model has no serial port or the port cannot be opened
     */
    public static SerialPort getSerialPort(PrinterModel printerModel) throws IOException {
        switch (printerModel) {
            case JEPOWER_58:
            case JEPOWER762_58:
            case CHD_6800:
                return getSerialPort("ttyS1", PRINTER_BAUD_RATE);
            case GC039B:
                return getSerialPort("ttyS3", PRINTER_BAUD_RATE);
            default:
                throw new IOException("No serial port for printer model " + printerModel);
        }
    }

    /**
     * @param deviceName name of the device node, e.g. "ttyS1"
     */
    public static SerialPort getSerialPort(String deviceName, int baudRate) throws IOException {
        return new SerialPort(new File(deviceDirectory, deviceName), baudRate, 0);
    }
}
