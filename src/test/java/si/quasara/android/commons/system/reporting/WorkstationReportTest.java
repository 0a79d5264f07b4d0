package si.quasara.android.commons.system.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import androidx.work.impl.WorkManagerImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import si.quasara.androidpos.PosTestSupport;
import standin.reports.ReportsStandIn;

/**
 * O1: the application's workstation data reporter, run by WorkManager, sends the workstation's
 * data to the reporting service.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkstationReportTest extends PosTestSupport {

    @After
    public void stopReports() {
        app.stopWorkstationDataReporterService();
        ReportsStandIn.stop();
    }

    /** O1: once the settings are loaded, the report carries the workstation's data from them. */
    @Test
    public void workstationDataIsReportedToTheReportingService() throws Exception {
        int port = ReportsStandIn.start(0);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("WORKSTATION_REPORTING_URL", "http://127.0.0.1:" + port + "/workstation/report")
                .commit();
        // WorkManager is one per process; an earlier test's application may still hold it
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        startWithEntities();

        // the run at the application's start found no settings yet and waits for its retry, so
        // the reporter is started again as the application starts it
        app.stopWorkstationDataReporterService();
        app.startWorkstationDataReporterService();
        waitUntil(() -> !ReportsStandIn.workstationReports().isEmpty());

        Map<String, String> report = ReportsStandIn.workstationReports().get(0);
        assertEquals("ADVANTIK_ANDROID", report.get("workstationType"));
        assertEquals("BL1", report.get("workstationCode"));
        assertEquals("Blagajna 1", report.get("workstationName"));
        assertEquals("PP1", report.get("organizationUnit"));
        assertEquals("12345678", report.get("taxNumber"));
        assertEquals("Gostilna Pri lipi d.o.o., Lipova ulica 1, 1000 Ljubljana", report.get("receiptHeader"));
        assertTrue(report.get("operatingSystem").endsWith("/ API 35"));
    }
}
