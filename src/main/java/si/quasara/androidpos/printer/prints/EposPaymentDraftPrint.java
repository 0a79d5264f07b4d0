/*
 * Prints the payment token as plain text instead of a QR code, with its own title and description
 * strings.
 */
package si.quasara.androidpos.printer.prints;

import android.content.Context;

import si.quasara.android.commons.printer.DraftPrinter;
import si.quasara.android.commons.printer.prints.DigitalPaymentDraftPrint;
import si.quasara.androidpos.R;

public class EposPaymentDraftPrint extends DigitalPaymentDraftPrint {
	
	public EposPaymentDraftPrint(Context context) {
		super(context);
	}
	
	@Override
	protected void printToken(DraftPrinter printer) {
		// Switches to double size bold for the token, then back to single size normal, so text
		// printed after it is not enlarged.
		addData(printer.setDoubleSizeBold());
		addData(getTokenValue());
		addData(printer.setSingleSizeAndNormalWeight());
		addNewLine();
	}

	@Override
	protected int getDigitalPaymentDescriptionId() {
		return R.string.epos_description;
	}

	@Override
	protected int getDigitalPaymentTitleId() {
		return R.string.epos_title;
	}
}
