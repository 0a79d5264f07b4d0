package com.microblink.entities.recognizers.blinkid.generic;

/**
 * Stand-in for the scanner SDK's recognition mode switches (six flags, in the caller's order).
 */
public class RecognitionModeFilter {

    private final boolean[] modes;

    public RecognitionModeFilter(boolean mode1, boolean mode2, boolean mode3, boolean mode4, boolean mode5, boolean mode6) {
        this.modes = new boolean[]{mode1, mode2, mode3, mode4, mode5, mode6};
    }
}
