package com.microblink.intent;

/**
 * Stand-in for the scanner SDK's choice of how results travel between activities.
 */
public enum IntentDataTransferMode {
    STANDARD,
    PERSISTED_OPTIMISED
}
