/*
 * Hook that SlipPrinter runs after slip printing, whether it succeeds or fails.
 */
package si.quasara.androidpos.paymentplugins;

public interface PrintSlipCallback {

	void performAfterPrint();
}
