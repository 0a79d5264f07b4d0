package si.quasara.android.commons.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.format.DateUtils;

/**
 * Message that stays up for the given number of seconds, showing the time left under it. It
 * cannot be cancelled; at zero it closes itself and tells the listener. Closed any other way, the
 * countdown stops and the listener is not told.
 */
public class CountdownTimerDialog extends AbstractDialog {

    private static final long TICK_MILLIS = 1000;

    private final int messageId;
    private final int seconds;
    private final OnCountDownFinishListener listener;
    private String message;
    private CountDownTimer timer;

    public CountdownTimerDialog(String title, int messageId, int seconds, OnCountDownFinishListener listener) {
        super(title, null);
        this.messageId = messageId;
        this.seconds = seconds;
        this.listener = listener;
    }

    @Override
    protected AlertDialog.Builder getDialogBuilder(Context context) {
        message = context.getString(messageId);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setMessage(getMessage(seconds));
        return builder;
    }

    @Override
    protected void performAfterDialogShown(final AlertDialog dialog) {
        super.performAfterDialogShown(dialog);
        timer = new CountDownTimer(seconds * 1000L, TICK_MILLIS) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounded up, so the last second shows 1 rather than 0.
                dialog.setMessage(getMessage((millisUntilFinished + TICK_MILLIS - 1) / TICK_MILLIS));
            }

            @Override
            public void onFinish() {
                timer = null;
                dialog.dismiss();
                listener.onFinish();
            }
        };
        timer.start();
    }

    private String getMessage(long secondsLeft) {
        return message + "\n\n" + DateUtils.formatElapsedTime(secondsLeft);
    }

    @Override
    protected void onDismiss() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
