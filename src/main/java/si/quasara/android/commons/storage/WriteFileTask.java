package si.quasara.android.commons.storage;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import si.quasara.android.commons.task.AbstractLongRunningTask;
import si.quasara.android.commons.task.TaskCallback;

/**
 * Runs write() in the background behind a progress dialog, then tells the callback on the main
 * thread: onTaskCompleted, or onTaskFailed with the message of the IOException write() threw.
 */
public abstract class WriteFileTask extends AbstractLongRunningTask<IOException> {

    private static final String TAG = "WriteFileTask";

    private final TaskCallback callback;

    public WriteFileTask(Context context, TaskCallback callback) {
        super(context);
        this.callback = callback;
    }

    protected abstract void write() throws IOException;

    @Override
    protected IOException doInBackground(Void... params) {
        try {
            write();
            return null;
        } catch (IOException e) {
            Log.e(TAG, "Writing the file failed", e);
            return e;
        }
    }

    @Override
    protected void onPostExecute(IOException failure) {
        super.onPostExecute(failure);
        if (failure == null) {
            callback.onTaskCompleted();
        } else {
            callback.onTaskFailed(failure.getMessage());
        }
    }
}
