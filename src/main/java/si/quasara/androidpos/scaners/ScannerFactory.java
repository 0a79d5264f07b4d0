/*
 * Each call returns a new Microblink-based Scanner instance.
 */
package si.quasara.androidpos.scaners;

import si.quasara.androidpos.scaners.microblink.MicroblinkScanner;

public class ScannerFactory {
    public static Scanner produceScanner() {
        return new MicroblinkScanner();
    }
}
