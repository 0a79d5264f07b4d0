package com.microblink.entities.recognizers.blinkid.generic;

import com.microblink.entities.recognizers.blinkid.mrtd.MrzResult;

/**
 * Stand-in for the scanner SDK's ID-document recognizer: holds the filter and the last result.
 */
public class BlinkIdRecognizer {

    private RecognitionModeFilter recognitionModeFilter;
    private final Result result = new Result();

    /**
     * Kept but never applied here, unlike the SDK, where it limits recognition modes.
     */
    public void setRecognitionModeFilter(RecognitionModeFilter recognitionModeFilter) {
        this.recognitionModeFilter = recognitionModeFilter;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {

        private MrzResult mrzResult;

        public MrzResult getMrzResult() {
            return mrzResult;
        }

        public void setMrzResult(MrzResult mrzResult) {
            this.mrzResult = mrzResult;
        }
    }
}
