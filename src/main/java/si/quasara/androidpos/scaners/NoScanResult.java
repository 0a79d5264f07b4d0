/*
 * Checked exception thrown when a scan gives no usable document result.
 */
package si.quasara.androidpos.scaners;

public class NoScanResult extends Exception {
}
