package si.quasara.android.commons.customerdisplay;

import android_serialport_api.SerialPort;

import java.io.IOException;
import java.io.OutputStream;

import si.quasara.android.commons.printer.serial.SerialPortProvider;

/**
 * Two-line customer (pole) display of the CHD 6800, on its own serial port. It takes the usual
 * display command set: CLR (0x0C) clears it, US $ x y (0x1F 0x24 x y) moves the cursor to column x
 * of line y, counted from 1; other bytes are shown as Cp1250 text.
 */
public class Chd6800CustomerDisplayController {

    private static final String DEVICE_NAME = "ttyS2";
    private static final int BAUD_RATE = 9600;
    private static final String ENCODING = "Cp1250";

    private static final byte[] INIT_COMMAND = new byte[]{0x1B, 0x40};
    private static final byte[] CLEAR_COMMAND = new byte[]{0x0C};
    private static final byte[] MOVE_TO_FIRST_LINE_COMMAND = new byte[]{0x1F, 0x24, 0x01, 0x01};
    private static final byte[] MOVE_TO_SECOND_LINE_COMMAND = new byte[]{0x1F, 0x24, 0x01, 0x02};

    private SerialPort serialPort;

    /**
     * Opens the display's serial port and initialises the display.
     */
    public void connect() throws IOException {
        serialPort = SerialPortProvider.getSerialPort(DEVICE_NAME, BAUD_RATE);
        write(INIT_COMMAND);
    }

    public void clear() throws IOException {
        write(CLEAR_COMMAND);
    }

    /**
     * Shows the text from the start of the first line.
     */
    public void showOnFirstLine(String text) throws IOException {
        write(MOVE_TO_FIRST_LINE_COMMAND);
        write(toBytes(text));
    }

    /**
     * Shows the text from the start of the second line.
     */
    public void showOnSecondLine(String text) throws IOException {
        write(MOVE_TO_SECOND_LINE_COMMAND);
        write(toBytes(text));
    }

    public void close() {
        if (serialPort != null) {
            serialPort.close();
            serialPort = null;
        }
    }

    private byte[] toBytes(String text) throws IOException {
        // A missing text shows as an empty line.
        return text == null ? new byte[0] : text.getBytes(ENCODING);
    }

    private void write(byte[] bytes) throws IOException {
        if (serialPort == null) {
            throw new IOException("Customer display is not connected");
        }
        OutputStream outputStream = serialPort.getOutputStream();
        outputStream.write(bytes);
        outputStream.flush();
    }
}
