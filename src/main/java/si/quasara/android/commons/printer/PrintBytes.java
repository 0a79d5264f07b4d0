/*
 * Collects a print job as an ordered list of raw byte commands and keeps a rough line count for
 * default-type data. It can also regroup the commands into chunks with a size limit. getData joins
 * the commands in order through DraftPrintUtils.mergeArray.
 */
package si.quasara.android.commons.printer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PrintBytes {

    private List<byte[]> commands = new ArrayList<>();
    private PrintBytesType type;
    /**
     * Starts at 1 and grows in addData. Chunks built by splitToChunks go through addData too, so
     * each one counts its own lines.
     */
    private int linesCountApproximation = 1;

    public PrintBytes(PrintBytesType type) {
        this.type = type;
    }

    public PrintBytes() {
        this(PrintBytesType.DEFAULT);
    }

    public PrintBytes(byte[] data, PrintBytesType type) {
        this(type);
        addData(data);
    }

    public void addData(byte[] data) {
        commands.add(data);
        // Only DEFAULT-type data that ends in a line feed is counted, and then every line feed in
        // it adds one. For example, "a\nb\n" adds 2, while "a\nb" adds nothing.
        if (type == PrintBytesType.DEFAULT && data.length > 0) {
            byte linefeed = "\n".getBytes()[0];
            if (data[data.length - 1] == linefeed) {
                for (byte b : data) {
                    if (b == linefeed) {
                        linesCountApproximation++;
                    }
                }
            }
        }
    }

    public byte[] getData() {
        return DraftPrintUtils.mergeArray(commands);
    }

    public List<byte[]> getCommands() {
        return Collections.unmodifiableList(commands);
    }

    public PrintBytesType getType() {
        return type;
    }

    public int getLinesCountApproximation() {
        return linesCountApproximation;
    }

    public List<PrintBytes> splitToChunks(int chunkSize) {
        // A job shorter than chunkSize is returned whole as a single-element list holding this
        // same object. A job exactly chunkSize long goes through splitting.
        if (getData().length < chunkSize) {
            return Collections.singletonList(this);
        }
        List<PrintBytes> chunks = new ArrayList<>();
        int counter = 0;
        PrintBytes chunk = null;
        for (byte[] command : commands) {
            // Commands are packed into a chunk until adding the next one would exceed chunkSize.
            // With chunkSize 10 and commands of 4, 5 and 3 bytes, the first chunk holds 4+5 and
            // the 3-byte command starts a second chunk.
            if (counter == 0 || counter + command.length > chunkSize) {
                chunk = new PrintBytes(type);
                chunks.add(chunk);
                counter = 0;
            }
            if (command.length > chunkSize) {
                // A command longer than chunkSize is cut into slices of chunkSize bytes, each in
                // its own chunk, so a 25-byte command with chunkSize 10 becomes 10, 10 and 5.
                // counter stays at 0 afterwards, so the next command opens a new chunk.
                for (int i = 0; i < command.length; ) {
                    byte[] part = Arrays.copyOfRange(command, i, Math.min(chunkSize, command.length - i) + i);
                    i += part.length;
                    chunk.addData(part);
                    if (i < command.length) {
                        chunk = new PrintBytes(type);
                        chunks.add(chunk);
                    }
                }
            } else {
                chunk.addData(command);
                counter += command.length;
            }
        }
        return chunks;
    }
}
