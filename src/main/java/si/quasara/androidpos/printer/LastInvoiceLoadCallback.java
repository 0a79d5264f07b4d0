package si.quasara.androidpos.printer;

import si.quasara.android.commons.printer.prints.InvoiceDraftPrint;

/**
 * Interface for calls to service when loading the last invoice
 *
 */
public interface LastInvoiceLoadCallback {
	
	/**
	 * Call on successfull service performance
	 * @param print
	 */
	void onLoaded(InvoiceDraftPrint print);
	
	/**
	 * Call when service is not successfull
	 * @param errorString
	 */
	void onFailed(String errorString);

}
