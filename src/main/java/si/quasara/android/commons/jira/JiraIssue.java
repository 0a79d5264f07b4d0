package si.quasara.android.commons.jira;

import android.content.Context;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;

import si.quasara.android.commons.ApplicationNameProvider;

/**
 * The tracker issue made from one ACRA crash report. Every getter gives text, never null; a field
 * the report lacks gives an empty string.
 */
public class JiraIssue {

    /**
     * The tracker does not take a longer summary.
     */
    private static final int MAX_SUMMARY_LENGTH = 255;

    private final String summary;
    private final String description;
    private final String environment;
    private final String affectsVersion;

    public JiraIssue(Context context, CrashReportData report, String reporter) {
        String stackTrace = get(report, ReportField.STACK_TRACE);
        this.summary = buildSummary(ApplicationNameProvider.getName(context), stackTrace);
        this.description = "Reporter: " + reporter + "\n"
                + "Crash date: " + get(report, ReportField.USER_CRASH_DATE) + "\n"
                + "Report id: " + get(report, ReportField.REPORT_ID) + "\n\n"
                + stackTrace;
        this.environment = "Application: " + ApplicationNameProvider.getName(context)
                + " (" + get(report, ReportField.PACKAGE_NAME) + ")"
                + ", version: " + get(report, ReportField.APP_VERSION_NAME)
                + " (" + get(report, ReportField.APP_VERSION_CODE) + ")"
                + ", Android: " + get(report, ReportField.ANDROID_VERSION)
                + ", device: " + get(report, ReportField.BRAND) + " " + get(report, ReportField.PHONE_MODEL)
                + " (" + get(report, ReportField.PRODUCT) + ")";
        this.affectsVersion = get(report, ReportField.APP_VERSION_NAME);
    }

    /**
     * The application name and the first line of the stack trace, which names the exception and
     * its message.
     */
    private static String buildSummary(String applicationName, String stackTrace) {
        String firstLine = stackTrace.trim();
        int end = firstLine.indexOf('\n');
        if (end >= 0) {
            firstLine = firstLine.substring(0, end).trim();
        }
        String summary = applicationName + ": " + (firstLine.length() == 0 ? "crash" : firstLine);
        return summary.length() > MAX_SUMMARY_LENGTH ? summary.substring(0, MAX_SUMMARY_LENGTH) : summary;
    }

    /**
     * getProperty fails on a field the report does not hold, so that is checked first.
     */
    private static String get(CrashReportData report, ReportField field) {
        return report.containsKey(field) ? report.getProperty(field) : "";
    }

    public String getSummary() {
        return summary;
    }

    public String getDescription() {
        return description;
    }

    public String getEnvironment() {
        return environment;
    }

    public String getAffectsVersion() {
        return affectsVersion;
    }
}
