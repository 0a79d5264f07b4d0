package si.quasara.androidpos.activity;

import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import si.quasara.androidpos.PosApplication;

/**
 * A network receipt printer (raw TCP on port 9100, where EthernetPrinter sends) on a loopback
 * address of its own, set up in the printer preferences as the user sets it up.
 */
final class PrinterFixture implements AutoCloseable {

    private static final String ADDRESS = "127.0.0.77";

    private final ServerSocket server;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    PrinterFixture() throws IOException {
        server = new ServerSocket(9100, 5, InetAddress.getByName(ADDRESS));
        Thread thread = new Thread(this::serve, "printer-fixture");
        thread.setDaemon(true);
        thread.start();
        PreferenceManager.getDefaultSharedPreferences(PosApplication.getInstance()).edit()
                .putBoolean("PRINTER_IN_USE", true)
                .putString("PRINTER_CONNECTION_TYPE", "ETHERNET")
                .putString("PRINTER_MODEL", "GENERIC_DRAFT_PRINTER")
                .putString("PRINTER_IP", ADDRESS)
                .commit();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept(); InputStream in = socket.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    synchronized (received) {
                        received.write(buffer, 0, n);
                    }
                }
            } catch (IOException closed) {
                return;
            }
        }
    }

    /** Everything printed so far, as text (the ESC/POS commands left in). */
    String printed() {
        synchronized (received) {
            return new String(received.toByteArray(), StandardCharsets.ISO_8859_1);
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
