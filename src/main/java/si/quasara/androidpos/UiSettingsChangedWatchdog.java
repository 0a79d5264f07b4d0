/*
 * Process-wide flag set by fireChanged, polled with isChanged and reset by changeHandled, all
 * synchronized on the class.
 */
package si.quasara.androidpos;

public class UiSettingsChangedWatchdog {

    private static boolean changed = false;

    public synchronized static void fireChanged() {
        changed = true;
    }

    public synchronized static boolean isChanged() {
        return changed;
    }

    public synchronized static void changeHandled() {
        changed = false;
    }

}
