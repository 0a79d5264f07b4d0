package si.quasara.android.commons;

/**
 * Work to run once an operation, typically a dialog, has finished.
 */
public interface PerformAfterCallback {

    void perform();
}
