package si.quasara.androidpos.printer;

import android.content.Context;

import si.quasara.android.commons.printer.prints.InvoiceDraftPrint;
import si.quasara.androidpos.task.InvoicePrintDeserializer;
import si.quasara.androidpos.task.LoadLastInvoiceTask;
import si.quasara.androidpos.task.csv.CsvResponse;
import si.quasara.androidpos.task.csv.CsvTaskCallback;

/**
 * singleton which keeps the last invoice print
 *
 */
public class LastInvoiceHolder {
	
	/**
	 * Created on the first getInstance call and kept in a static field for the life of the
	 * process.
	 */
	private static LastInvoiceHolder instance;
	private InvoiceDraftPrint localPrint;
	
	private LastInvoiceHolder() {
		
	}
	
	public static LastInvoiceHolder getInstance() {
		if(instance == null) {
			instance = new LastInvoiceHolder();
		}
		return instance;
	}
	
	/**
	 * Loads the last invoice from server
	 * @param context
	 * @param callback
	 */
	public synchronized void getFromService(final Context context, final LastInvoiceLoadCallback callback) {
		// The task reports back through this callback. Only a successful load replaces localPrint;
		// a failed load keeps the previous print.
		LoadLastInvoiceTask task = new LoadLastInvoiceTask(context, new CsvTaskCallback() {

			@Override
			public void onTaskComplete(CsvResponse response) {

				InvoiceDraftPrint print = new InvoicePrintDeserializer(context).deserialize(response);
				// Cached before notifying, so the callback can already read it through getLocal or
				// getId.
				localPrint = print;
				callback.onLoaded(print);
			}

			@Override
			public void onTaskFailed(CsvResponse response) {
				// Only the error message is passed on, and the cached print is left unchanged.
				callback.onFailed(response.getErrorMessage());
			}
		});
		task.execute();
	}
	
	/**
	 * Do not access unless you know what you are doing
	 * @return cached print or null if not set
	 */
	@Deprecated
	public synchronized InvoiceDraftPrint getLocal() {
		return localPrint;
	}
	
	/**
	 * Sets the local print
	 * @param print
	 */
	public synchronized void setLocalPrint(InvoiceDraftPrint print) {
		this.localPrint = print;
	}
	
	/**
	 * @return Id of the last invoice or null if no invoice loaded
	 */
	public Long getId() {
		// Read once into a local so the null check and getDocumentId see the same object, even if
		// setLocalPrint runs in between.
		InvoiceDraftPrint print = localPrint;
		if(print == null) {
			return null;
		} else {
			return print.getDocumentId();
		}
	}

}
