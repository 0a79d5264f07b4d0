/*
 * Selects the payment backend; HostnameProvider maps each constant to its base URL.
 */
package si.quasara.android.commons.ppecr;

public enum Environment {
    STAGING,
    PRODUCTION
}
