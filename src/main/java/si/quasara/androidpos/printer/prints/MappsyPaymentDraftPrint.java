/*
 * QR-based payment print that wraps the token in its own QrCode subclass and also prints the token
 * as text under the code.
 */
package si.quasara.androidpos.printer.prints;

import android.content.Context;

import si.quasara.android.commons.barcodes.QrCode;
import si.quasara.android.commons.printer.DraftPrinter;
import si.quasara.androidpos.R;
import si.quasara.androidpos.barcode.MappsyQrCode;

public class MappsyPaymentDraftPrint extends ElectronicPaymentQrCodeDraftPrint {
	
	MappsyPaymentDraftPrint(Context context) {
		super(context);
	}

	@Override
	protected void printToken(DraftPrinter printer) {
		// The QR part comes first from the base class; the same token then follows in double size
		// bold, and the style is reset so later lines print normally.
		super.printToken(printer);
		addData(printer.setDoubleSizeBold());
		addData(getTokenValue());
		addData(printer.setSingleSizeAndNormalWeight());
		addNewLine();
	}

	@Override
	protected QrCode getQrCode() {
		return new MappsyQrCode(getTokenValue());
	}

	@Override
	protected int getDigitalPaymentDescriptionId() {
		return R.string.mappsy_description;
	}

	@Override
	protected int getDigitalPaymentTitleId() {
		return R.string.mappsy_title;
	}
}
