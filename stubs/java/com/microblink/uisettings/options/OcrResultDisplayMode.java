package com.microblink.uisettings.options;

/**
 * Stand-in for the scanner SDK's OCR result display option.
 */
public enum OcrResultDisplayMode {
    NOTHING,
    STATIC_CHARS
}
