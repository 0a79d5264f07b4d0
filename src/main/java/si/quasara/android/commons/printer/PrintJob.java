package si.quasara.android.commons.printer;

/**
 * A print together with the printer that prints it, as handed to a PrintTask. The printer is null
 * when no printer is in use (PrinterFactory returns null then).
 */
public class PrintJob {

    private final Printer printer;
    private final Print print;

    public PrintJob(Printer printer, Print print) {
        this.printer = printer;
        this.print = print;
    }

    public Printer getPrinter() {
        return printer;
    }

    public Print getPrint() {
        return print;
    }
}
