package si.quasara.android.commons.printer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The bytes of a whole print as runs of one type each: data added right after data of the same
 * type joins the same PrintBytes, data of another type starts a new one. So text and QR code
 * images alternate in the list, and printers can pace each run by its type.
 */
public class ControlledPrintBytes {

    private final List<PrintBytes> printBytes = new ArrayList<>();

    public void addData(byte[] data, PrintBytesType type) {
        PrintBytes last = printBytes.isEmpty() ? null : printBytes.get(printBytes.size() - 1);
        if (last == null || last.getType() != type) {
            last = new PrintBytes(type);
            printBytes.add(last);
        }
        last.addData(data);
    }

    /**
     * The commands are copied in, so the given PrintBytes is never changed by later additions.
     */
    public void addData(PrintBytes data) {
        for (byte[] command : data.getCommands()) {
            addData(command, data.getType());
        }
    }

    /**
     * A read-only list, in the order the data was added.
     */
    public List<PrintBytes> getPrintBytes() {
        return Collections.unmodifiableList(printBytes);
    }

    public void clear() {
        printBytes.clear();
    }
}
