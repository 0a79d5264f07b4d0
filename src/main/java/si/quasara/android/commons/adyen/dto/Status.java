/*
 * Gives the two-valued outcome of a result; the classification checks in AbstractResult return
 * true only on FAILURE.
 */
package si.quasara.android.commons.adyen.dto;

public enum Status {
    OK,
    FAILURE
}
