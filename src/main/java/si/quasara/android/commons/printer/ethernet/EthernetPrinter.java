/*
 * Sends an ESC/POS print job to a network printer as raw bytes over a TCP socket on port 9100.
 * print opens a connected socket through getSocket. It then writes the init command, every
 * PrintBytes block the draft produces for this printer, an optional cut command and a
 * print-and-line-feed command, and reports success to the task handler. The stream and socket are
 * closed in nested finally blocks. Any IOException from connecting, writing or closing is rethrown
 * as a PrintingException.
 */
package si.quasara.android.commons.printer.ethernet;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import si.quasara.android.commons.printer.DraftPrint;
import si.quasara.android.commons.printer.EscPosPrinter;
import si.quasara.android.commons.printer.PrintBytes;
import si.quasara.android.commons.printer.PrintingException;
import si.quasara.android.commons.printer.database.PrinterModel;
import si.quasara.android.commons.task.TaskHandler;

public class EthernetPrinter extends EscPosPrinter {

    private String ip;

    private static final boolean KEEP_ALIVE = true;
    private static final boolean NO_TCP_DELAY = true;
    /**
     * Milliseconds, used both as the connect timeout and as the read timeout of the socket.
     */
    private static final int IO_TIMEOUT = 10000;
    private static final int PACKET_SIZE = 1024;
    private static final int PORT = 9100;

    public EthernetPrinter(PrinterModel printerModel, String ip) {
        super(printerModel);
        this.ip = ip;
    }

    /**
     * An empty array means this printer adds no print-area bytes to the job.
     */
    @Override
    public byte[] getPrintAreaCommand() {
        // not supported
        return new byte[0];
    }

    @Override
    public void print(DraftPrint print, TaskHandler taskHandler) throws PrintingException {
        InetSocketAddress address = new InetSocketAddress(ip, PORT);
        // Holds the wrapped failure so it is thrown only after both finally blocks have closed the
        // stream and socket.
        PrintingException toThrow = null;
        try {
            Socket socket = getSocket(address);
            try {
                DataOutputStream outputStream = new DataOutputStream(socket.getOutputStream());
                try {
                    outputStream.write(getInitCommand());

                    for (PrintBytes bytes : print.getData(this).getPrintBytes()) {
                        byte[] printData = bytes.getData();
                        int i = 0;
                        // send data in packets of at most PACKET_SIZE bytes
                        while (i < printData.length) {
                            // Writes min(PACKET_SIZE, remaining) bytes per pass; for a 2500-byte
                            // block the writes are 1024, 1024 and 452 bytes.
                            outputStream.write(printData, i, ((printData.length - i > PACKET_SIZE) ?
                                    PACKET_SIZE : printData.length - i));
                            i += PACKET_SIZE;
                        }
                    }

                    if (hasCutter()) {
                        outputStream.write(getCutCommand());
                    }
                    outputStream.write(getPrintAndLineFeedCommand());

                    // Success is reported after all writes but before the stream and socket are
                    // closed.
                    taskHandler.sendOkMessage();

                } finally {
                    outputStream.close();
                }

            } finally {
                socket.close();
            }

        } catch (IOException e) {
            toThrow = new PrintingException(e);
        }

        if (toThrow != null) {
            throw toThrow;
        }

    }

    private Socket getSocket(InetSocketAddress address) throws IOException {
        Socket newSocket = new Socket();
        // Socket options are set on the unconnected socket so they apply from the start of the
        // connection.
        newSocket.setSoTimeout(IO_TIMEOUT);
        newSocket.setKeepAlive(KEEP_ALIVE);
        newSocket.setTcpNoDelay(NO_TCP_DELAY);
        // Blocks until connected or until IO_TIMEOUT elapses, in which case an IOException reaches
        // the catch in print.
        newSocket.connect(address, IO_TIMEOUT);
        return newSocket;
    }

}
