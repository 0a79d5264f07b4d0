/*
 * Base for payment prints whose token is printed as a QR code; subclasses only build the QrCode,
 * and printToken decides how to emit it.
 */
package si.quasara.androidpos.printer.prints;

import android.content.Context;

import si.quasara.android.commons.DeviceHelper;
import si.quasara.android.commons.barcodes.QrCode;
import si.quasara.android.commons.printer.DraftPrinter;
import si.quasara.android.commons.printer.prints.DigitalPaymentDraftPrint;

abstract class ElectronicPaymentQrCodeDraftPrint extends DigitalPaymentDraftPrint{
	
	ElectronicPaymentQrCodeDraftPrint(Context context) {
		super(context);
	}

	@Override
	protected void printToken(DraftPrinter printer){
		QrCode qr = getQrCode();
		// On the device type DeviceHelper checks for, the code's device-specific data is sent
		// between blank lines; elsewhere the shared printQrCode path is used.
		if(DeviceHelper.isCHD6800()){
			addNewLine();
			addData(qr.getSetSymbolAndPrintForChd());
			addNewLine();
		} else {
			printQrCode(qr);
		}
	}

	protected abstract QrCode getQrCode();

}
