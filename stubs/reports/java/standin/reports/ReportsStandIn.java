package standin.reports;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for two outside receivers of reports, for development and tests:
 * <ul>
 * <li>the workstation-reporting service: POST /workstation/report with the form that
 * si.quasara.android.commons.system.reporting.AbstractWorkstationDataReporter sends;</li>
 * <li>the issue tracker that si.quasara.android.commons.jira.JiraAcraReportSender files crash
 * reports with: a multipart form POST (reporter, affectsVersion, summary, environment, description)
 * to the tracker URL plus the project URI. The sender's tracker URL is a fixed plain-HTTP address,
 * so the app reaches this stand-in as its HTTP proxy: any other POST is taken as a crash report,
 * whether its request line names the path alone or the whole URL, as a proxy is sent.</li>
 * </ul>
 * Both are recorded and answered with success; nothing is forwarded.
 *
 * Run: java standin/reports/ReportsStandIn.java PORT   (binds 127.0.0.1)
 * In a test: ReportsStandIn.start(0) gives the port; workstationReports() and crashReports() tell
 * what was received; stop() ends it.
 */
public final class ReportsStandIn {

    private static final String WORKSTATION_REPORT_PATH = "/workstation/report";

    private static HttpServer server;
    private static final List<Map<String, String>> workstationReports = new ArrayList<>();
    private static final List<CrashReport> crashReports = new ArrayList<>();

    private ReportsStandIn() {
    }

    /** One crash report as the tracker received it. */
    public static final class CrashReport {
        /** The host the request was for (the tracker's, when sent through the proxy), or null. */
        public final String host;
        /** The path the report was posted to: "/" and the sender's project URI. */
        public final String path;
        /** The form fields by name. */
        public final Map<String, String> fields;

        CrashReport(String host, String path, Map<String, String> fields) {
            this.host = host;
            this.path = path;
            this.fields = fields;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = start(Integer.parseInt(args[0]));
        System.out.println("reports stand-in on http://127.0.0.1:" + port + "/");
    }

    /**
     * Starts on 127.0.0.1 and the given port (0 picks a free one) with nothing recorded, and
     * returns the port.
     */
    public static synchronized int start(int port) throws IOException {
        stop();
        workstationReports.clear();
        crashReports.clear();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ReportsStandIn::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The form fields of each workstation report, in order. */
    public static synchronized List<Map<String, String>> workstationReports() {
        return new ArrayList<>(workstationReports);
    }

    public static synchronized List<CrashReport> crashReports() {
        return new ArrayList<>(crashReports);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (!exchange.getRequestMethod().equals("POST") || contentType == null) {
                send(exchange, 405, null);
            } else if (path.equals(WORKSTATION_REPORT_PATH)) {
                if (!contentType.startsWith("application/x-www-form-urlencoded")) {
                    send(exchange, 415, null);
                    return;
                }
                Map<String, String> fields = parseForm(new String(body, StandardCharsets.UTF_8));
                synchronized (ReportsStandIn.class) {
                    workstationReports.add(fields);
                }
                send(exchange, 200, null);
            } else {
                Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
                if (!contentType.startsWith("multipart/form-data") || !boundary.find()) {
                    send(exchange, 415, null);
                    return;
                }
                Map<String, String> fields = parseMultipart(body, boundary.group(1));
                int number;
                synchronized (ReportsStandIn.class) {
                    crashReports.add(new CrashReport(exchange.getRequestURI().getHost(), path, fields));
                    number = crashReports.size();
                }
                // What the tracker answers a created issue.
                send(exchange, 201, "{\"id\":\"" + number + "\",\"key\":\"CRASH-" + number + "\"}");
            }
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return fields;
    }

    /**
     * Parts are separated by CRLF "--" boundary; each has headers, an empty line and its value.
     * Only the name of the Content-Disposition header is read.
     */
    private static Map<String, String> parseMultipart(byte[] body, String boundary) {
        // ISO-8859-1 maps each byte to one char, so positions stay byte positions.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        Map<String, String> fields = new LinkedHashMap<>();
        int start = text.indexOf(delimiter);
        while (start >= 0) {
            int partStart = start + delimiter.length();
            if (text.startsWith("--", partStart)) {
                break;
            }
            partStart += 2;
            int next = text.indexOf("\r\n" + delimiter, partStart);
            if (next < 0) {
                break;
            }
            String part = text.substring(partStart, next);
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd >= 0) {
                Matcher name = Pattern.compile("(?i)content-disposition:[^\r\n]*;\\s*name=\"([^\"]*)\"")
                        .matcher(part.substring(0, headersEnd));
                if (name.find()) {
                    byte[] value = part.substring(headersEnd + 4).getBytes(StandardCharsets.ISO_8859_1);
                    fields.put(name.group(1), new String(value, StandardCharsets.UTF_8));
                }
            }
            start = next + 2;
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        if (json == null) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
