/*
 * A WorkManager worker. Each run checks isReady, builds a form from the subclass getters, posts it
 * with OkHttp and maps the outcome to a Result. Only a successful response gives success; a
 * non-2xx answer or an I/O failure gives retry, so WorkManager runs it again later. Subclasses
 * supply the readiness check and every field value, and doWork calls them in a fixed order on the
 * worker's background thread.
 */
package si.quasara.android.commons.system.reporting;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends one report of the workstation's data to the workstation-reporting service: an HTTP POST
 * of a form with one field per getter. A getter that gives null leaves its field out.
 * The service URL is the default shared preference WORKSTATION_REPORTING_URL.
 */
public abstract class AbstractWorkstationDataReporter extends Worker {

    private static final String REPORTING_URL_KEY = "WORKSTATION_REPORTING_URL";
    /**
     * Used when the preference is not set; it points at port 7782 on the device itself.
     */
    private static final String DEFAULT_REPORTING_URL = "http://127.0.0.1:7782/workstation/report";

    public AbstractWorkstationDataReporter(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * Until the data can be read the run is retried later; a report the service did not take is
     * retried too.
     */
    @NonNull
    @Override
    public Result doWork() {
        // While not ready, no getter is called and nothing is sent.
        if (!isReady()) {
            return Result.retry();
        }
        // Each of the sixteen fields is added only when its getter returns non-null, so the form
        // may hold any subset of them, from none to all.
        FormBody.Builder form = new FormBody.Builder();
        add(form, "workstationType", getWorkstationType());
        add(form, "workstationCode", getWorkstationCode());
        add(form, "workstationName", getWorkstationName());
        add(form, "workstationUuid", getWorkstationUUID());
        add(form, "organizationUnit", getOrganizationUnit());
        add(form, "taxNumber", getTaxNumber());
        add(form, "receiptHeader", getReceiptHeader());
        add(form, "appVersion", getAppVersion());
        add(form, "dbVersion", getDbVersion());
        add(form, "javaVersion", getJavaVersion());
        add(form, "operatingSystem", getOperatingSystem());
        add(form, "runtimeInstanceId", getRuntimeInstanceId());
        add(form, "runtimeMinutes", getRuntimeMinutes());
        add(form, "freeSpaceMegabytes", getFreeSpaceMegabytes());
        add(form, "freeSpacePercentage", getFreeSpacePercentage());
        add(form, "receiptCountForLast30Days", getReceiptCountForLast30Days());

        Request request = new Request.Builder()
                .url(getReportingUrl())
                .post(form.build())
                .build();
        try {
            // A new client is built on every run. execute blocks this worker thread until an
            // answer arrives or an IOException is thrown.
            Response response = new OkHttpClient().newCall(request).execute();
            try {
                // isSuccessful means a 2xx status. A 500 answer, for example, gives retry.
                return response.isSuccessful() ? Result.success() : Result.retry();
            } finally {
                // Closed on both the success and retry paths so the response body and its
                // connection are released.
                response.close();
            }
        } catch (IOException e) {
            // Network failures, such as the service not listening, also end in retry rather than
            // failure.
            return Result.retry();
        }
    }

    private String getReportingUrl() {
        // Read again on every run, so a changed URL takes effect from the next run.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return preferences.getString(REPORTING_URL_KEY, DEFAULT_REPORTING_URL);
    }

    /**
     * String.valueOf turns a non-null value into text. For example, Integer 125 becomes "125", and
     * the workstation type becomes its constant name, ADVANTIK_ANDROID.
     */
    private static void add(FormBody.Builder form, String name, Object value) {
        if (value != null) {
            form.add(name, String.valueOf(value));
        }
    }

    /**
     * Whether the data for the getters below can be read now.
     */
    protected abstract boolean isReady();

    protected abstract String getJavaVersion();

    protected abstract String getOperatingSystem();

    /**
     * Each Integer getter may return null to leave its field out of the form.
     */
    protected abstract Integer getRuntimeMinutes();

    protected abstract String getRuntimeInstanceId();

    protected abstract String getDbVersion();

    protected abstract String getAppVersion();

    protected abstract WorkstationType getWorkstationType();

    protected abstract String getTaxNumber();

    protected abstract String getReceiptHeader();

    protected abstract String getOrganizationUnit();

    protected abstract String getWorkstationCode();

    protected abstract String getWorkstationName();

    protected abstract String getWorkstationUUID();

    protected abstract Integer getFreeSpaceMegabytes();

    protected abstract Integer getFreeSpacePercentage();

    protected abstract Integer getReceiptCountForLast30Days();
}
