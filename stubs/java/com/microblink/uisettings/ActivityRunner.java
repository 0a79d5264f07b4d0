package com.microblink.uisettings;

import android.app.Activity;
import android.util.Log;

import com.microblink.MicroblinkSDK;

/**
 * Stand-in for the scanner SDK's launcher of its scan activity. There is no camera here and no
 * licence is ever accepted, so no scan starts; the fields stay open for typing.
 */
public final class ActivityRunner {

    private ActivityRunner() {
    }

    public static void startActivityForResult(Activity activity, int requestCode, DocumentUISettings settings) {
        if (!MicroblinkSDK.isLicensed()) {
            Log.w("ActivityRunner", "scanner licence not valid: no scan started");
        }
    }
}
