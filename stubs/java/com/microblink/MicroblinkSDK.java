package com.microblink;

import android.content.Context;

import com.microblink.intent.IntentDataTransferMode;

/**
 * Stand-in for the ID-document scanner SDK (no camera and no licence validation here).
 * A licence key is never accepted: scanning stays unlicensed, so ActivityRunner starts no scan.
 */
public final class MicroblinkSDK {

    private static IntentDataTransferMode intentDataTransferMode = IntentDataTransferMode.STANDARD;
    private static boolean licensed;

    private MicroblinkSDK() {
    }

    public static void setLicenseKey(String licenseKey, Context context) {
        licensed = false;
    }

    public static boolean isLicensed() {
        return licensed;
    }

    public static void setIntentDataTransferMode(IntentDataTransferMode mode) {
        intentDataTransferMode = mode;
    }

    public static IntentDataTransferMode getIntentDataTransferMode() {
        return intentDataTransferMode;
    }
}
