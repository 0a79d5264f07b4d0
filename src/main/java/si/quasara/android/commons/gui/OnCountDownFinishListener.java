package si.quasara.android.commons.gui;

/**
 * Told when a CountdownTimerDialog has counted down to zero.
 */
public interface OnCountDownFinishListener {

    void onFinish();
}
