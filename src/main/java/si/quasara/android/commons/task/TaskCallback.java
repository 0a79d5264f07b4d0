package si.quasara.android.commons.task;

/**
 * Told how a background task ended.
 */
public interface TaskCallback {

    void onTaskCompleted();

    void onTaskFailed(String errorMessage);
}
