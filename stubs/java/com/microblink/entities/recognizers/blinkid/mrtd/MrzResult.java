package com.microblink.entities.recognizers.blinkid.mrtd;

/**
 * Stand-in for the scanner SDK's machine-readable-zone result.
 */
public class MrzResult {

    private final String primaryId;
    private final String secondaryId;
    private final String opt1;

    public MrzResult(String primaryId, String secondaryId, String opt1) {
        this.primaryId = primaryId;
        this.secondaryId = secondaryId;
        this.opt1 = opt1;
    }

    public String getPrimaryId() {
        return primaryId;
    }

    public String getSecondaryId() {
        return secondaryId;
    }

    public String getSanitizedOpt1() {
        return opt1 == null ? null : opt1.replace("<", "").trim();
    }
}
