package si.quasara.android.commons.printer.serial;

import android.util.Log;

import android_serialport_api.SerialPort;

import java.io.IOException;
import java.io.OutputStream;

import si.quasara.android.commons.printer.EscPosPrinter;
import si.quasara.android.commons.printer.database.PrinterModel;

/**
 * Opens the cash drawer attached to the built-in serial printer of a JePower device by sending the
 * ESC/POS drawer kick pulse over the printer's serial port.
 */
public class CashboxController {

    private static final String TAG = "CashboxController";

    /**
     * A failure is logged only; the drawer then stays closed.
     */
    public void open() {
        try {
            SerialPort serialPort = SerialPortProvider.getSerialPort(PrinterModel.JEPOWER762_58);
            try {
                OutputStream outputStream = serialPort.getOutputStream();
                outputStream.write(EscPosPrinter.getOpenDrawerCommand());
                outputStream.flush();
            } finally {
                serialPort.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Could not open the cash drawer", e);
        }
    }
}
