/*
 * QR-based payment print whose code carries the token value unchanged, with its own title and
 * description strings.
 */
package si.quasara.androidpos.printer.prints;

import android.content.Context;

import si.quasara.android.commons.barcodes.QrCode;
import si.quasara.androidpos.R;

public class MbillsPaymentDraftPrint extends ElectronicPaymentQrCodeDraftPrint {
	
	MbillsPaymentDraftPrint(Context context) {
		super(context);
	}

	@Override
	protected QrCode getQrCode() {
		// No conversion is applied, unlike the variant that swaps spaces for underscores.
		return new QrCode(getTokenValue());
	}

	@Override
	protected int getDigitalPaymentDescriptionId() {
		return R.string.mbills_description;
	}

	@Override
	protected int getDigitalPaymentTitleId() {
		return R.string.mbills_title;
	}
	
}
