package si.quasara.android.commons.jira;

import android.content.Context;

/**
 * Names the tracker user that a crash report is filed as.
 */
public interface JiraReporterProvider {

    String getReporter(Context context);
}
