package com.microblink.fragment.overlay.blinkid.document;

import android.content.Context;

/**
 * Stand-in for the scanner SDK's overlay texts.
 */
public class DocumentOverlayStrings {

    private String recognitionTimeoutMessage;
    private String recognitionTimeoutTitle;
    private String sidesNotMatchingMessage;
    private String sidesNotMatchingTitle;
    private String retryButtonText;
    private String unsupportedDocumentMessage;
    private String unsupportedDocumentTitle;

    public static class Builder {

        private final DocumentOverlayStrings strings = new DocumentOverlayStrings();

        /**
         * The context is ignored in this stub, so texts not set stay null, unlike the SDK's
         * builder, which fills defaults from the context's resources.
         */
        public Builder(Context context) {
        }

        public Builder setRecognitionTimeoutMessage(String text) {
            strings.recognitionTimeoutMessage = text;
            return this;
        }

        public Builder setRecognitionTimeoutTitle(String text) {
            strings.recognitionTimeoutTitle = text;
            return this;
        }

        public Builder setSidesNotMatchingMessage(String text) {
            strings.sidesNotMatchingMessage = text;
            return this;
        }

        public Builder setSidesNotMatchingTitle(String text) {
            strings.sidesNotMatchingTitle = text;
            return this;
        }

        public Builder setRetryButtonText(String text) {
            strings.retryButtonText = text;
            return this;
        }

        public Builder setUnsupportedDocumentMessage(String text) {
            strings.unsupportedDocumentMessage = text;
            return this;
        }

        public Builder setUnsupportedDocumentTitle(String text) {
            strings.unsupportedDocumentTitle = text;
            return this;
        }

        public DocumentOverlayStrings build() {
            return strings;
        }
    }
}
