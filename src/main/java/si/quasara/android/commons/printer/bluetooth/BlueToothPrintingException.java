package si.quasara.android.commons.printer.bluetooth;

/**
 * Unchecked failure while talking to a printer; the cause holds the original exception.
 */
public class BlueToothPrintingException extends RuntimeException {

    public BlueToothPrintingException(Throwable cause) {
        super(cause);
    }
}
