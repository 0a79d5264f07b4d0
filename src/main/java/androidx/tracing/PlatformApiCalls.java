/*
 * Static one-line wrappers around Android platform calls; each method forwards its arguments to a
 * JobInfo, FragmentActivity or Notification constructor or method and returns the result, sharing
 * no state.
 */
package androidx.tracing;

import android.app.Notification;
import android.app.job.JobInfo;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

public final class PlatformApiCalls {
    public static void noOp() {
    }

    public static JobInfo.TriggerContentUri newTriggerContentUri(Uri uri, int i) {
        return new JobInfo.TriggerContentUri(uri, i);
    }

    public static boolean isInMultiWindowMode(FragmentActivity fragmentActivity) {
        return fragmentActivity.isInMultiWindowMode();
    }

    /**
     * Returns the platform result unchanged, either PackageManager.PERMISSION_GRANTED or
     * PERMISSION_DENIED.
     */
    public static int checkSelfPermission(FragmentActivity fragmentActivity, String str) {
        return fragmentActivity.checkSelfPermission(str);
    }

    public static Notification.DecoratedMediaCustomViewStyle newDecoratedMediaCustomViewStyle() {
        return new Notification.DecoratedMediaCustomViewStyle();
    }
}
