package si.quasara.android.commons.task;

import android.os.AsyncTask;
import android.util.Log;

import si.quasara.android.commons.printer.PrintJob;
import si.quasara.android.commons.printer.PrintingException;

/**
 * Runs print jobs, one after another, off the main thread. The printer reports success to the
 * TaskHandler itself; a job that throws, including one without a printer, is reported to it as an
 * error.
 */
public class PrintTask extends AsyncTask<PrintJob, Void, Void> {

    private static final String TAG = "PrintTask";

    private final TaskHandler taskHandler;

    public PrintTask(TaskHandler taskHandler) {
        this.taskHandler = taskHandler;
    }

    @Override
    protected Void doInBackground(PrintJob... printJobs) {
        for (PrintJob printJob : printJobs) {
            try {
                printJob.getPrinter().print(printJob.getPrint(), taskHandler);
            } catch (PrintingException | RuntimeException e) {
                Log.e(TAG, "Print job failed", e);
                taskHandler.sendErrorMessage();
            }
        }
        return null;
    }
}
