package si.quasara.androidpos.activity;

import static si.quasara.android.commons.DeviceTestSupport.latestDialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static si.quasara.androidpos.Views.clickText;

import android.preference.PreferenceManager;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import si.quasara.android.commons.adyen.TerminalFacadeApiAccessData;
import si.quasara.android.commons.adyen.TerminalFacadeApiAccessDataManager;
import si.quasara.android.commons.adyen.TerminalIdProvider;
import si.quasara.android.commons.printer.NetworkPrinterStandIn;
import si.quasara.androidpos.PosTestSupport;
import si.quasara.androidpos.R;
import standin.backoffice.BackOfficeServer;
import standin.terminal.TerminalStandIn;

@RunWith(RobolectricTestRunner.class)
public class PrinterTestPageTest extends PosTestSupport {

    /**
     * Stores an ethernet draft printer at the given address; commit writes synchronously, so the
     * values are in place before the home screen is started and reads them.
     */
    private void useNetworkPrinter(String ip) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("PRINTER_IN_USE", true)
                .putString("PRINTER_CONNECTION_TYPE", "ETHERNET")
                .putString("PRINTER_MODEL", "GENERIC_DRAFT_PRINTER")
                .putString("PRINTER_IP", ip)
                .commit();
    }

    /** M1, M6: with the local printer in use, the home screen's button prints the test page on it. */
    @Test
    public void testPagePrintsOnTheLocalNetworkPrinter() throws Exception {
        useNetworkPrinter("127.0.0.1");
        try (NetworkPrinterStandIn printer = new NetworkPrinterStandIn()) {
            MainActivity main = startWithEntities();

            clickText(main, R.string.printer_test);
            waitUntil(() -> printer.prints().size() == 1);

            // onlyPrint gives the single print as US-ASCII text; the page must open with ESC @,
            // the ESC/POS initialise command, and end with a line feed.
            String page = printer.onlyPrint("US-ASCII");
            assertTrue(page.startsWith("\u001b@"));
            assertTrue(page.contains("Gostilna Pri lipi"));
            assertTrue(page.contains(main.getString(R.string.deviceName) + " Blagajna 1"));
            assertTrue(page.contains("Generic ethernet printer"));
            assertTrue(page.contains(main.getString(R.string.test_print_title)));
            assertTrue(page.endsWith("\n"));
            // The local print must not also produce a back-office job or the failure dialog.
            assertTrue(backOffice.getPrintJobs().isEmpty());
            assertNotEquals(main.getString(R.string.print_test_page_failed), latestDialogMessage());
        }
    }

    /** M1, M3: with the local printer off and the back office's printer set, the back office prints it. */
    @Test
    public void testPageGoesToTheBackOfficePrinterWhenTheLocalOneIsOff() {
        // Only PRINTER_IN_USE is switched off; with no local printer the back office is expected
        // to receive the page as a job.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PRINTER_IN_USE", false).commit();
        MainActivity main = startWithEntities();

        clickText(main, R.string.printer_test);
        waitUntil(() -> !backOffice.getPrintJobs().isEmpty());

        BackOfficeServer.PrintJob job = backOffice.getPrintJobs().get(0);
        assertEquals("TEST", job.kind());
        // The back-office job is of kind TEST and its text begins with the device name.
        assertTrue(job.text().startsWith("Blagajna 1"));
    }

    /** M1, M8: on the terminal's printer the test page goes through the terminal facade (REST). */
    @Test
    public void testPagePrintsOnTheTerminalPrinter() throws Exception {
        int port = TerminalStandIn.start(0);
        try {
            TerminalFacadeApiAccessData access = new TerminalFacadeApiAccessData();
            access.setUrl("http://127.0.0.1:" + port + "/");
            access.setUsername(TerminalStandIn.USERNAME);
            access.setPassword(TerminalStandIn.PASSWORD);
            // The facade URL, credentials and terminal id are stored before the printer
            // preferences name the ADYEN_API connection, so all are present when the home screen
            // starts.
            TerminalFacadeApiAccessDataManager.getInstance(app).update(access, app);
            TerminalIdProvider.getInstance().registerId(app, "V400m-1");
            // No PRINTER_IP is set here, since this connection reaches the printer through the
            // terminal facade.
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putBoolean("PRINTER_IN_USE", true)
                    .putString("PRINTER_CONNECTION_TYPE", "ADYEN_API")
                    .putString("PRINTER_MODEL", "ADYEN_S1F2")
                    .commit();
            MainActivity main = startWithEntities();

            clickText(main, R.string.printer_test);
            waitUntil(() -> TerminalStandIn.prints().size() == 1);

            String page = new String(TerminalStandIn.prints().get(0), StandardCharsets.US_ASCII);
            assertTrue(page.contains("Adyen S1F2"));
            assertTrue(page.contains(main.getString(R.string.test_print_title)));
            // Proves the page went out as the facade's REST print request.
            assertTrue(TerminalStandIn.requests().contains("POST /rest/terminal/print"));
        } finally {
            TerminalStandIn.stop();
        }
    }

    /** M1: a printer that does not answer gives the failure message. */
    @Test
    public void unreachablePrinterShowsTheFailure() {
        // nothing listens on 127.0.0.2:9100, so the connection is refused
        useNetworkPrinter("127.0.0.2");
        MainActivity main = startWithEntities();

        clickText(main, R.string.printer_test);
        // The failure appears in a dialog only after the refused connection, so the test polls for
        // its message.
        waitUntil(() -> main.getString(R.string.print_test_page_failed).equals(latestDialogMessage()));
    }
}
