/*
 * QR-based payment print that encodes the token after a small text change.
 */
package si.quasara.androidpos.printer.prints;

import android.content.Context;

import si.quasara.android.commons.barcodes.QrCode;
import si.quasara.androidpos.R;

public class GoCryptoPaymentDraftPrint extends ElectronicPaymentQrCodeDraftPrint {

	GoCryptoPaymentDraftPrint(Context context) {
		super(context);
	}

	@Override
	protected QrCode getQrCode() {
		String codeData = getTokenValue();
		// Every space becomes an underscore before encoding, so a token "AB 12" is encoded as
		// "AB_12".
		codeData = codeData.replace(" ", "_");
		return new QrCode(codeData);
	}

	@Override
	protected int getDigitalPaymentDescriptionId() {
		return R.string.go_crypto_description;
	}

	@Override
	protected int getDigitalPaymentTitleId() {
		return R.string.go_crypto_title;
	}
}
