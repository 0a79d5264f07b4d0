package si.quasara.android.commons.printer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * A raw-TCP receipt printer on 127.0.0.1:9100 (the port EthernetPrinter always uses): keeps the
 * bytes of each connection as one print.
 */
public class NetworkPrinterStandIn implements AutoCloseable {

    public static final int PORT = 9100;

    private final ServerSocket serverSocket;
    private final List<byte[]> prints = new ArrayList<>();
    private final Thread thread;

    public NetworkPrinterStandIn() throws IOException, InterruptedException {
        serverSocket = bind();
        thread = new Thread(this::serve, "network-printer");
        thread.setDaemon(true);
        thread.start();
    }

    /** Other test runs on this machine may hold the fixed port for a moment. */
    private static ServerSocket bind() throws IOException, InterruptedException {
        // The bind is retried every 200 ms until 60 s have passed, and only then is the last
        // BindException thrown.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            ServerSocket socket = new ServerSocket();
            // This must be set before bind so that a port still in TIME_WAIT from an earlier run
            // can be taken again.
            socket.setReuseAddress(true);
            try {
                socket.bind(new InetSocketAddress("127.0.0.1", PORT));
                return socket;
            } catch (BindException e) {
                socket.close();
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    private void serve() {
        while (!serverSocket.isClosed()) {
            // Connections are served one at a time, so a second sender waits until the first one
            // closes its side.
            try (Socket socket = serverSocket.accept()) {
                byte[] data = readAll(socket.getInputStream());
                synchronized (prints) {
                    prints.add(data);
                }
            } catch (IOException e) {
                // closed
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // read returns -1 only once the sender closes its output, so a print ends when its
        // connection does.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public List<byte[]> prints() {
        synchronized (prints) {
            return new ArrayList<>(prints);
        }
    }

    /** The bytes of the only print so far, read as text in the given charset. */
    public String onlyPrint(String charset) {
        List<byte[]> all = prints();
        if (all.size() != 1) {
            throw new AssertionError(all.size() + " prints");
        }
        return new String(all.get(0), Charset.forName(charset));
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }
}
