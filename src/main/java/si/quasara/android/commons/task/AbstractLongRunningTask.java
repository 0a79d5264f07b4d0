package si.quasara.android.commons.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import si.quasara.android.commons.gui.utils.GuiUtils;

/**
 * Background task that shows a progress dialog, which cannot be cancelled, for as long as it runs.
 * Start it from the main thread; the context must be able to show dialogs.
 */
public abstract class AbstractLongRunningTask<T> extends AsyncTask<Void, Void, T> {

    private final Context context;
    private ProgressDialog progressDialog;

    public AbstractLongRunningTask(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialog.show(context, getDialogTitle(), getDialogMessage(), true, false);
    }

    @Override
    protected void onPostExecute(T result) {
        super.onPostExecute(result);
        GuiUtils.dismissAlertDialogIfSafe(progressDialog);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        GuiUtils.dismissAlertDialogIfSafe(progressDialog);
    }

    protected abstract String getDialogTitle();

    protected abstract String getDialogMessage();
}
