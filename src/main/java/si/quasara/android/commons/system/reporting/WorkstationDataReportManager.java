package si.quasara.android.commons.system.reporting;

import android.content.Context;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

/**
 * Runs a workstation data reporter as unique periodic work. The first run comes right after the
 * work is enqueued, then one an hour.
 */
public class WorkstationDataReportManager {

    private static final long REPORTING_INTERVAL_HOURS = 1;

    private final Context context;

    public WorkstationDataReportManager(Context context) {
        this.context = context;
    }

    /**
     * Work already enqueued under the same name is kept as it is, so calling this on every start
     * of the application schedules the reporter only once. The work is also tagged with the name.
     */
    public void startReporting(Class<? extends AbstractWorkstationDataReporter> reporterClass, String uniqueWorkName) {
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(reporterClass, REPORTING_INTERVAL_HOURS, TimeUnit.HOURS)
                .addTag(uniqueWorkName)
                .build();
        WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork(uniqueWorkName, ExistingPeriodicWorkPolicy.KEEP, request);
    }

    public void stopReporting(String uniqueWorkName) {
        WorkManager.getInstance(context).cancelUniqueWork(uniqueWorkName);
    }
}
