/*
 * Sends a CrashReportData built in the test through JiraAcraReportSender and checks the request
 * that arrives. The http.proxyHost and http.proxyPort system properties send the request to a
 * local ReportsStandIn server, which records each report's host, path and form fields. noProxy
 * clears those properties and stops the server after each test, so later tests in the same JVM
 * connect directly. The second test points the proxy at a port that was just closed, so the send
 * fails, and checks that the failure comes back as a ReportSenderException caused by an
 * IOException.
 */
package si.quasara.android.commons.jira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSenderException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Map;

import standin.reports.ReportsStandIn;

/**
 * O2: crash reports go to the issue tracker as ACRA hands them to the sender. The tracker's
 * address is fixed, so the run reaches the reports stand-in as the JVM's HTTP proxy.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * These are the standard JVM proxy properties, which the default ProxySelector reads for http
     * URLs.
     */
    private static void useProxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    @After
    public void noProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        ReportsStandIn.stop();
    }

    /**
     * The report carries the fields the expected output is traced from: the summary is
     * "PosApplication: " followed by the first stack trace line, and the environment joins the
     * package, the version name and code ("3.1.0 (310)"), the Android version, the brand and the
     * model.
     */
    private static CrashReportData crash() {
        CrashReportData report = new CrashReportData();
        report.putString(ReportField.STACK_TRACE, "java.lang.IllegalStateException: drawer jammed\n"
                + "\tat si.quasara.androidpos.activity.MainActivity.printerTest(MainActivity.java:270)\n");
        report.putString(ReportField.REPORT_ID, "7d1c-42");
        report.putString(ReportField.USER_CRASH_DATE, "2026-12-17T13:35:00.000+01:00");
        report.putString(ReportField.PACKAGE_NAME, "si.quasara.androidpos");
        report.putString(ReportField.APP_VERSION_NAME, "3.1.0");
        report.putString(ReportField.APP_VERSION_CODE, "310");
        report.putString(ReportField.ANDROID_VERSION, "15");
        report.putString(ReportField.BRAND, "JePower");
        report.putString(ReportField.PHONE_MODEL, "363LB POS v1");
        return report;
    }

    /** O2: a crash is filed as one multipart form under the project's path on the tracker. */
    @Test
    public void crashIsFiledWithTheTracker() throws Exception {
        useProxy(ReportsStandIn.start(0));

        // The path is given without a leading slash and arrives as "/rest/crash/POS"; the reporter
        // comes from the lambda, which ignores the context.
        new JiraAcraReportSender("rest/crash/POS", context -> "pos-reporter").send(app, crash());

        // Only the first recorded report is checked.
        ReportsStandIn.CrashReport received = ReportsStandIn.crashReports().get(0);
        assertEquals("tracker.example", received.host);
        assertEquals("/rest/crash/POS", received.path);
        Map<String, String> fields = received.fields;
        assertEquals("pos-reporter", fields.get("reporter"));
        assertEquals("3.1.0", fields.get("affectsVersion"));
        assertEquals("PosApplication: java.lang.IllegalStateException: drawer jammed", fields.get("summary"));
        assertEquals("Application: PosApplication (si.quasara.androidpos), version: 3.1.0 (310), Android: 15, "
                + "device: JePower 363LB POS v1 ()", fields.get("environment"));
        // The description begins with the reporter, the crash date and the report id, then a blank
        // line, then the stack trace.
        assertTrue(fields.get("description").startsWith("Reporter: pos-reporter\nCrash date: 2026-12-17T13:35:00.000+01:00\n"
                + "Report id: 7d1c-42\n\njava.lang.IllegalStateException: drawer jammed\n"));
    }

    /** O2: a tracker that cannot be reached is the sender's failure, for ACRA to keep the report. */
    @Test
    public void unreachableTrackerFailsTheSend() throws IOException {
        int closedPort;
        // try-with-resources binds a free port and closes the socket again, so nothing listens
        // there when the sender connects.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        useProxy(closedPort);

        try {
            new JiraAcraReportSender("rest/crash/POS", context -> "pos-reporter").send(app, crash());
            // If send returns normally, the test fails.
            fail("sent");
        } catch (ReportSenderException e) {
            // ACRA receives the network error wrapped in a ReportSenderException, with the
            // IOException as its cause.
            assertTrue(e.getCause() instanceof IOException);
        }
    }
}
