package com.microblink.uisettings;

import com.microblink.entities.recognizers.RecognizerBundle;
import com.microblink.fragment.overlay.blinkid.document.DocumentOverlayStrings;
import com.microblink.uisettings.options.OcrResultDisplayMode;

/**
 * Stand-in for the scanner SDK's settings of its built-in scan activity.
 */
public class DocumentUISettings {

    private final RecognizerBundle recognizerBundle;
    /**
     * Stored but never read in this stub, unlike the SDK, where they shape its scan screen.
     */
    private OcrResultDisplayMode ocrResultDisplayMode;
    private boolean showMrzDetection;
    private DocumentOverlayStrings strings;

    public DocumentUISettings(RecognizerBundle recognizerBundle) {
        this.recognizerBundle = recognizerBundle;
    }

    public RecognizerBundle getRecognizerBundle() {
        return recognizerBundle;
    }

    public void setOcrResultDisplayMode(OcrResultDisplayMode ocrResultDisplayMode) {
        this.ocrResultDisplayMode = ocrResultDisplayMode;
    }

    public void setShowMrzDetection(boolean showMrzDetection) {
        this.showMrzDetection = showMrzDetection;
    }

    public void setStrings(DocumentOverlayStrings strings) {
        this.strings = strings;
    }
}
