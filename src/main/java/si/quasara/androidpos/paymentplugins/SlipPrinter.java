/*
 * Prints a payment slip remotely or on a local printer, then runs the caller's callback. When the
 * application is set to print on a remote printer, or the DeviceHelper device check passes, a
 * PrintSlipTask asks the service to print by transaction id. In that case the callback fires when
 * the task completes or fails. Otherwise the slip is laid out as a SlipDraftPrint under the
 * receipt header from settings and sent to the device's printer through a PrintTask, whose errors
 * show an alert.
 */
package si.quasara.androidpos.paymentplugins;

import android.content.Context;

import si.quasara.android.commons.DeviceHelper;
import si.quasara.android.commons.printer.PrintJob;
import si.quasara.android.commons.printer.PrinterFactory;
import si.quasara.android.commons.task.PrintTask;
import si.quasara.android.commons.task.TaskHandler;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.printer.PrinterStatus;
import si.quasara.androidpos.printer.prints.SlipDraftPrint;
import si.quasara.androidpos.task.csv.CsvResponse;
import si.quasara.androidpos.task.csv.CsvTaskCallback;

public class SlipPrinter {

	private static SlipPrinter instance;

	private SlipPrinter() {
	}

	/**
	 * Lazily creates one shared instance on the first call and returns that same instance
	 * afterwards.
	 */
	public static SlipPrinter getInstance() {
		if (instance == null) {
			instance = new SlipPrinter();
		}
		return instance;
	}

	public synchronized void print(ElectronicPaymentSlip slip, final PrintSlipCallback callback, String transactionId, Context context) {
		if (PosApplication.getInstance().shouldPrintRemotePrinter() || DeviceHelper.isAdyenS1F2()) {
			new PrintSlipTask(context, transactionId, new CsvTaskCallback() {
				@Override
				public void onTaskComplete(CsvResponse response) {
					callback.performAfterPrint();
				}

				// The callback also runs on failure, so the caller's flow continues even when the
				// remote print does not succeed.
				@Override
				public void onTaskFailed(CsvResponse response) {
					callback.performAfterPrint();
				}
			}).execute();
		} else {
			SlipDraftPrint slipDraftPrint = getSlipDraftPrint(context, slip);
			new PrintTask(new PrintSlipTaskHandler(context)).execute(new PrintJob(PrinterFactory.getPrinter(context), slipDraftPrint));
			// Runs once execute returns, not from the task handler, so the callback does not
			// depend on the local print outcome; print errors appear only through
			// PrintSlipTaskHandler.
			callback.performAfterPrint();
		}
	}

	private SlipDraftPrint getSlipDraftPrint(Context context, ElectronicPaymentSlip slip) {
		SlipDraftPrint print = new SlipDraftPrint(context);
		print.setHeader(PosApplication.getInstance().getTransientStorageManager().getSettingsEntityManager().getSettings().getReceiptHeader());
		print.setElectronicPaymentSlip(slip);
		return print;
	}

	/**
	 * Reports local print failures with an alert dialog; success needs no action.
	 */
	private static class PrintSlipTaskHandler extends TaskHandler {

		private final Context context;

		public PrintSlipTaskHandler(Context context) {
			this.context = context;
		}

		@Override
		public void handleError() {
			PrinterStatus.showAlertDialog(context, "Napaka pri izpisu slipa.");
		}

		@Override
		public void handleOk() {
		}
	}
}
