/*
 * Sends an ACRA crash report as a multipart form POST. The reporter name comes from the provider,
 * and a JiraIssue turns the report into version, summary, environment and description fields. The
 * request goes to the fixed base URL joined with the project path.
 */
package si.quasara.android.commons.jira;

import android.content.Context;

import java.io.IOException;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

import si.quasara.android.commons.HttpMultipartPostRequest;
import si.quasara.android.commons.HttpRequestException;

public class JiraAcraReportSender implements ReportSender {

    private static final String URL = "http://tracker.example/";

    private String projectUri;

    private final JiraReporterProvider reporterProvider;

    public JiraAcraReportSender(String projectUri, JiraReporterProvider reporterProvider) {
        this.projectUri = projectUri;
        this.reporterProvider = reporterProvider;
    }

    @Override
    public void send(Context context, CrashReportData report) throws ReportSenderException {
        // Fetched once, so the same reporter value goes into both the issue and the form field.
        final String reporter = reporterProvider.getReporter(context);
        final JiraIssue issue = new JiraIssue(context, report, reporter);
        try {
            RequestBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("reporter", reporter)
                    .addFormDataPart("affectsVersion", issue.getAffectsVersion())
                    .addFormDataPart("summary", issue.getSummary())
                    .addFormDataPart("environment", issue.getEnvironment())
                    .addFormDataPart("description", issue.getDescription()).build();

            new HttpMultipartPostRequest(URL + projectUri) {

                @Override
                protected RequestBody getRequestBody() {
                    return body;
                }
            }.send();

        } catch (IOException e) {
            // Both failure types are wrapped in ReportSenderException, so callers see one
            // exception type with the cause attached.
            throw new ReportSenderException("Can not sent report to Jira", e);
        } catch (HttpRequestException e) {
            throw new ReportSenderException("Can not sent report to Jira", e);
        }
    }
}
