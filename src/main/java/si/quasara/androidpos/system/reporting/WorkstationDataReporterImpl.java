/*
 * Supplies workstation facts to the shared workstation reporter base class. Runtime values come
 * from the platform and the application, and identity fields come from the stored POS settings.
 * Settings are loaded in the constructor and again on every isReady call, and any failure leaves
 * them unchanged. isReady therefore reports false until settings are available. Getters that read
 * settings depend on that non-null value.
 */
package si.quasara.androidpos.system.reporting;

import android.content.Context;
import android.os.Build;

import androidx.work.WorkerParameters;

import java.util.Date;

import si.quasara.android.commons.datetime.DateUtils;
import si.quasara.android.commons.system.reporting.AbstractWorkstationDataReporter;
import si.quasara.android.commons.system.reporting.WorkstationType;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.data.Settings;
import si.quasara.androidpos.data.db.AndroidPosDatabaseHelper;

public class WorkstationDataReporterImpl extends AbstractWorkstationDataReporter {

    /**
     * Tag string for this reporter's work requests.
     */
    public static final String WORK_REQUEST_TAG = "AdvantikPosWorkstationDataReporter";
    /**
     * Stays null until a load succeeds; dereferenced by every settings-based getter.
     */
    private Settings settings;

    public WorkstationDataReporterImpl(Context appContext, WorkerParameters params) {
        super(appContext, params);
        loadSettings();
    }


    private void loadSettings() {
        // Any exception is swallowed, so settings keeps its previous value, or null if no load has
        // succeeded.
        try {
            settings = PosApplication.getInstance()
                    .getTransientStorageManager()
                    .getSettingsEntityManager()
                    .getSettings();
        } catch (Exception e) {
        }
    }

    @Override
    protected boolean isReady() {
        // Reloads on every readiness check, so settings stored after construction are picked up.
        loadSettings();
        return settings != null;
    }

    @Override
    protected String getJavaVersion() {
        return System.getProperty("java.vm.version");
    }

    @Override
    protected String getOperatingSystem() {
        // Release string, then " / API " and the SDK level, for example "10 / API 29".
        return Build.VERSION.RELEASE + " / API " + Build.VERSION.SDK_INT;
    }

    @Override
    protected Integer getRuntimeMinutes() {
        // Whole minutes since application start, narrowed from the difference to int.
        return (int) DateUtils.getMinutesDiff(PosApplication.START_TIME, new Date());
    }

    @Override
    protected String getRuntimeInstanceId() {
        return PosApplication.RUNTIME_INSTANCE_ID;
    }

    @Override
    protected String getDbVersion() {
        return String.valueOf(AndroidPosDatabaseHelper.getDatabaseVersion());
    }

    @Override
    protected String getAppVersion() {
        return PosApplication.getApplicationVersion();
    }

    @Override
    protected WorkstationType getWorkstationType() {
        return WorkstationType.ADVANTIK_ANDROID;
    }

    @Override
    protected String getTaxNumber() {
        return settings.getTaxNumber();
    }

    @Override
    protected String getReceiptHeader() {
        return settings.getReceiptHeader();
    }

    @Override
    protected String getOrganizationUnit() {
        return settings.getOrgUnitCode();
    }

    @Override
    protected String getWorkstationCode() {
        return settings.getWorkstationCode();
    }

    @Override
    protected String getWorkstationName() {
        return settings.getWorkstationName();
    }

    @Override
    protected String getWorkstationUUID() {
        return settings.getMicrogramUuid();
    }

    @Override
    protected Integer getFreeSpaceMegabytes() {
        return null;
    }

    @Override
    protected Integer getFreeSpacePercentage() {
        return null;
    }

    @Override
    protected Integer getReceiptCountForLast30Days() {
        return null;
    }
}
