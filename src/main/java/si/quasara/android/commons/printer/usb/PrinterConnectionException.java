package si.quasara.android.commons.printer.usb;

/**
 * Unchecked failure to reach a USB printer: none attached, no permission or no connection.
 */
public class PrinterConnectionException extends RuntimeException {

    public PrinterConnectionException(String message) {
        super(message);
    }
}
