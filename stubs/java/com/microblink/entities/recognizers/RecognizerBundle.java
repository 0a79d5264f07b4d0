package com.microblink.entities.recognizers;

import android.content.Intent;

import com.microblink.entities.recognizers.blinkid.generic.BlinkIdRecognizer;
import com.microblink.entities.recognizers.blinkid.mrtd.MrzResult;

/**
 * Stand-in for the scanner SDK's recognizer bundle: loads the machine-readable zone that a scan
 * result intent carries (extras PRIMARY_ID, SECONDARY_ID, OPT1) into its recognizers.
 */
public class RecognizerBundle {

    public static final String PRIMARY_ID = "PRIMARY_ID";
    public static final String SECONDARY_ID = "SECONDARY_ID";
    public static final String OPT1 = "OPT1";

    private final BlinkIdRecognizer[] recognizers;

    public RecognizerBundle(BlinkIdRecognizer... recognizers) {
        this.recognizers = recognizers;
    }

    public void loadFromIntent(Intent intent) {
        MrzResult mrzResult = new MrzResult(intent.getStringExtra(PRIMARY_ID),
                intent.getStringExtra(SECONDARY_ID), intent.getStringExtra(OPT1));
        for (BlinkIdRecognizer recognizer : recognizers) {
            recognizer.getResult().setMrzResult(mrzResult);
        }
    }
}
