/*
 * Prints a draft to a Bluetooth ESC/POS printer found by name. print() is asynchronous: it stores
 * a callback and calls connect(). connect() cancels any open connection and starts a
 * ConnectThread, which opens the socket. On success, connected() starts a ConnectedThread, which
 * only reads from the socket, and then runs the callback on the connect thread. The callback
 * writes the drawer, init, data and cut commands in that order. Writes are cut into chunks and
 * each chunk is followed by a sleep estimated from its content. The outcome is reported only
 * through the TaskHandler. The field connectedThread is shared across threads and changed only
 * inside synchronized methods.
 */
package si.quasara.android.commons.printer.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import si.quasara.android.commons.printer.ControlledPrintBytes;
import si.quasara.android.commons.printer.DraftPrint;
import si.quasara.android.commons.printer.EscPosPrinter;
import si.quasara.android.commons.printer.PrintBytes;
import si.quasara.android.commons.printer.PrintingException;
import si.quasara.android.commons.printer.database.PrinterModel;
import si.quasara.android.commons.task.TaskHandler;

public class BlueToothPrinter extends EscPosPrinter {

    /**
     * Returned by getPrintAreaCommand; every caller gets this same array instance.
     */
    private static final byte[] PRINT_AREA_COMMAND = new byte[]{0x1D, 0x57, (byte) 0x80, 0x31};

    /**
     * The connection that is currently live, or null; callers replace or clear it only through
     * connected() and stopConnectedThread().
     */
    private ConnectedThread connectedThread;
    /**
     * Set by each print() call and read once by the next ConnectThread when it is constructed.
     */
    private PrinterConnectionCallback callback;
    private DraftPrint print;
    private String printerName;
    private TaskHandler errorHandler;
    private final Context context;

    public BlueToothPrinter(PrinterModel printerModel, String printerName, Context context) {
        super(printerModel);
        this.printerName = printerName;
        this.context = context;
    }

    @Override
    public String getName() {
        // Falls back to the superclass name when either part is missing. Otherwise printerName
        // "Bar" with GENERIC_BLUETOOTH_PRINTER gives "Bar - Generic bluetooth printer".
        if (printerName == null || getPrinterModel() == null) {
            return super.getName();
        }
        String printerModelName = getPrinterModel().getName();
        return printerName + " - " + printerModelName;
    }

    /**
     * Probes the printer by opening a socket on the caller's thread and closing it at once. Any
     * exception, and an unknown printer name, both give false.
     */
    public static boolean isPrinterReady(final String printerName) {
        BluetoothDevice printerDevice = BlueToothPrinterHelper.getPrinterDevice(printerName);
        if (printerDevice == null) {
            return false;
        }
        try {
            BluetoothSocket socket = BlueToothCommand.connect(printerDevice);
            boolean success = socket != null;
            socket.close();
            return success;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public String getPrinterName() {
        return printerName;
    }

    @Override
    public byte[] getPrintAreaCommand() {
        return PRINT_AREA_COMMAND;
    }

    @Override
    public synchronized void print(final DraftPrint print, final TaskHandler errorHandler) throws PrintingException {
        // The callback below uses the method parameters print and errorHandler directly, not these
        // fields.
        this.print = print;
        this.errorHandler = errorHandler;
        callback = new PrinterConnectionCallback() {
            @Override
            public void onConnected() throws BlueToothPrintingException {
                try {
                    // The drawer command goes out before the init command so the drawer opens
                    // before any receipt data.
                    if (print.isOpenCashDrawerBeforePrint()) {
                        connectedThread.write(EscPosPrinter.getOpenDrawerCommand());
                    }
                    connectedThread.write(EscPosPrinter.getInitCommand());
                    connectedThread.write(print.getData(BlueToothPrinter.this));
                    // Pauses after the data and again after the cut so the bytes are delivered
                    // before the socket is closed in the finally block.
                    waitUntilClose();

                    if (hasCutter()) {
                        connectedThread.write(getCutFullCommand());
                        waitUntilClose();
                    }
                    // Success is reported only after every write has finished without a
                    // BlueToothPrintingException.
                    errorHandler.sendOkMessage();
                } catch (BlueToothPrintingException e) {
                    errorHandler.sendErrorMessage();
                } finally {
                    // Closes the socket whether printing succeeded or failed, which also ends the
                    // ConnectedThread read loop.
                    stopConnectedThread();
                }
            }

            private void waitUntilClose() {
                // Sleep enough time so all messages surely goes through to printer.
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        try {
            // If Bluetooth is off, the ConnectThread constructor throws a PrintingException, which
            // leaves print() directly. Connection failures after that point are reported to
            // errorHandler from the connect thread instead.
            connect(getDevice(), errorHandler);
        } catch (BlueToothPrintingException e) {
            throw new PrintingException(e.getCause());
        }
    }

    private BluetoothDevice getDevice() throws PrintingException {
        BluetoothDevice printerDevice = BlueToothPrinterHelper.getPrinterDevice(printerName);
        if (printerDevice == null) {
            // An unknown or unpaired name ends print() here, before any connection is cancelled or
            // opened.
            throw new PrintingException("Printer is not set.");
        }
        return printerDevice;
    }

    private synchronized void connect(BluetoothDevice device, TaskHandler errorHandler) throws PrintingException {
        // Cancel any thread currently running a connection
        stopConnectedThread();

        // Start the thread to connect with the given device
        ConnectThread connectThread = new ConnectThread(device, errorHandler);
        // Returns at once; the blocking socket connect runs on the new thread.
        connectThread.start();
    }

    /**
     * Start the ConnectedThread to begin managing a Bluetooth connection
     *
     * @param socket The BluetoothSocket on which the connection was made
     * @param callback The job of the print call that started this connection
     */
    private synchronized void connected(BluetoothSocket socket, TaskHandler errorHandler, PrinterConnectionCallback callback) {
        // Cancel any thread currently running a connection
        stopConnectedThread();

        // Start the thread to manage the connection and perform transmissions
        connectedThread = new ConnectedThread(socket, errorHandler);
        // The reader thread starts before the callback, so a closed socket is noticed while writes
        // are still under way.
        connectedThread.start();
        // Runs inside this synchronized method, so the printer's lock is held for the whole print
        // job. A concurrent print() on the same instance waits until the job ends.
        callback.onConnected();
    }

    /**
     * Stop the connected thread
     */
    private synchronized void stopConnectedThread() {
        if (connectedThread != null) {
            // cancel() closes the socket; the thread's blocked read then fails and the thread ends
            // on its own.
            connectedThread.cancel();
        }
        connectedThread = null;
    }

    private interface PrinterConnectionCallback {
        void onConnected() throws BlueToothPrintingException;
    }

    /**
     * This thread runs while attempting to make an outgoing connection
     * with a device. It runs straight through; the connection either
     * succeeds or fails.
     */
    private class ConnectThread extends Thread {
        private BluetoothSocket socket;
        private final TaskHandler errorHandler;
        private final BluetoothAdapter bluetoothAdapter;
        private final BluetoothDevice device;
        /**
         * Captured when the thread object is built, so a later print() that replaces the outer
         * field does not change the job this thread runs.
         */
        private final PrinterConnectionCallback callback = BlueToothPrinter.this.callback;

        ConnectThread(BluetoothDevice device, TaskHandler errorHandler) throws BlueToothPrintingException, PrintingException {
            this.errorHandler = errorHandler;
            this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // Checked in the constructor so that a disabled adapter fails the print() call
            // synchronously instead of on the background thread.
            if (!bluetoothAdapter.isEnabled()) {
                throw new PrintingException("Bluetooth is not enabled");
            }
            this.device = device;
        }

        public void run() {
            setName("BtConnectThread");
            // Make a connection to the BluetoothSocket
            try {
                // This is a blocking call and will only return on a
                // successful connection or an exception
                socket = BlueToothCommand.connect(device);
            } catch (Exception e) {
                Log.e("BluetoothService", "socket.connect() failed", e);
                // The error is reported and the method returns, so connected() and the callback
                // never run for this attempt.
                errorHandler.sendErrorMessage();
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException ioe) {
                        // no op
                    }
                }
                return;
            }
            // Start the connected thread
            connected(socket, errorHandler, callback);
        }

    }

    /**
     * This thread runs during a connection with a remote device.
     * It handles all incoming and outgoing transmissions.
     */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket socket;
        private final InputStream inputStream;
        private final OutputStream outputStream;
        /**
         * Used both as the size of the read buffer and as the chunk size for outgoing data.
         */
        private static final int BUFFER_SIZE = 2048;

        ConnectedThread(BluetoothSocket socket, TaskHandler errorHandler) throws BlueToothPrintingException {
            this.socket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            // Get the BluetoothSocket input and output streams
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                errorHandler.sendErrorMessage();
                // Reports the error and then throws. The exception propagates out of connected(),
                // so the callback is not run.
                throw new BlueToothPrintingException(e);
            }

            inputStream = tmpIn;
            outputStream = tmpOut;
        }

        public void run() {
            setName("BtConnectedThread");
            byte[] buffer = new byte[BUFFER_SIZE];

            // Keep listening to the InputStream while connected
            while (true) {
                try {
                    // Incoming bytes are discarded; the loop exists only to detect when the socket
                    // closes.
                    inputStream.read(buffer);
                } catch (IOException e) {
                    connectionLost();
                    break;
                }
            }
        }

        private void connectionLost() {
            Log.i("BluetoothService", "connection lost");
            stopConnectedThread();
        }

        private void write(ControlledPrintBytes controlledPrintBytes) throws BlueToothPrintingException {
            for (PrintBytes printBytes : controlledPrintBytes.getPrintBytes()) {
                write(printBytes);
            }
        }

        private int calculateTimeToPrint(PrintBytes printBytes) {
            switch (printBytes.getType()) {
                case DEFAULT:
                    // Each approximated line adds 57 to the delay. Example: a chunk of 4 lines
                    // waits 4 × 57 = 228, while a QR_CODE chunk always waits 100.
                    return printBytes.getLinesCountApproximation() * 57;
                case QR_CODE:
                    return 100;
                default:
                    // Any other PrintBytes type throws; this is not a BlueToothPrintingException,
                    // so the catch in onConnected does not handle it.
                    throw new RuntimeException("Not implemented!");
            }
        }

        private void write(byte[] bytes) throws BlueToothPrintingException {
            try {
                outputStream.write(bytes);
                // Flushing after each chunk sends it before the following sleep, which relies on
                // the bytes already being out.
                outputStream.flush();
            } catch (IOException e) {
                throw new BlueToothPrintingException(e);
            }
        }

        private void write(PrintBytes printBytes) throws BlueToothPrintingException {
            // Each chunk is written and then followed by its own estimated pause, so a long
            // receipt is paced chunk by chunk rather than sent all at once.
            for (PrintBytes chunk : printBytes.splitToChunks(BUFFER_SIZE)) {
                write(chunk.getData());
                BlueToothPrinter.this.sleep(calculateTimeToPrint(chunk));
            }
        }

        private void cancel() {
            try {
                // An IOException on close is ignored, so stopping an already-closed connection is
                // harmless.
                socket.close();
            } catch (IOException e) {
                // no op
            }
        }
    }

}
