package androidx.tracing;

import android.app.Notification;
import android.app.job.JobInfo;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

/**
 * Each method calls a platform API missing on older Android releases, so callers must check the
 * SDK level first.
 */
public final /* synthetic */ class Trace$$ExternalSyntheticApiModelOutline0 {
    public static void m_2() {
    }

    public static JobInfo.TriggerContentUri m(Uri uri, int i) {
        return new JobInfo.TriggerContentUri(uri, i);
    }

    public static boolean m(FragmentActivity fragmentActivity) {
        return fragmentActivity.isInMultiWindowMode();
    }

    /**
     * Returns PERMISSION_GRANTED or PERMISSION_DENIED.
     */
    public static int m(FragmentActivity fragmentActivity, String str) {
        return fragmentActivity.checkSelfPermission(str);
    }

    public static Notification.DecoratedMediaCustomViewStyle m() {
        return new Notification.DecoratedMediaCustomViewStyle();
    }
}
