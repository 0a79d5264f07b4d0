package si.quasara.android.commons.task;

import android.os.Handler;
import android.os.Looper;

/**
 * Receives the outcome of work done on another thread, such as a print job. The work calls
 * sendOkMessage or sendErrorMessage from any thread; handleOk or handleError then runs on the main
 * (UI) thread, so it may show dialogs.
 */
public abstract class TaskHandler {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void sendOkMessage() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleOk();
            }
        });
    }

    public void sendErrorMessage() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleError();
            }
        });
    }

    /**
     * Runs on the main thread after sendOkMessage.
     */
    public abstract void handleOk();

    /**
     * Runs on the main thread after sendErrorMessage.
     */
    public abstract void handleError();
}
