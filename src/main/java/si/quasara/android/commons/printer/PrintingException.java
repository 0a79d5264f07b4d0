package si.quasara.android.commons.printer;

/**
 * A print job could not be sent to the printer.
 */
public class PrintingException extends Exception {

    public PrintingException(String message) {
        super(message);
    }

    public PrintingException(Throwable cause) {
        super(cause);
    }
}
