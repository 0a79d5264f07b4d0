/*
 * Lays out a card payment receipt from an ElectronicPaymentSlip, which must be set before
 * preparePrint runs. The output holds a centered header, terminal, merchant and time lines, the
 * card brand and masked number, a large amount line, the transaction result codes and a thank-you
 * footer. Each step appends printer commands or text to the draft through addData and addNewLine,
 * so the order of the calls is the order on paper. Labels are fixed text, not string resources.
 */
package si.quasara.androidpos.printer.prints;

import android.content.Context;

import java.text.SimpleDateFormat;

import si.quasara.android.commons.data.Money;
import si.quasara.android.commons.printer.DraftPrint;
import si.quasara.android.commons.printer.DraftPrinter;
import si.quasara.android.commons.utils.StringUtils;
import si.quasara.androidpos.paymentplugins.ElectronicPaymentSlip;

public class SlipDraftPrint extends DraftPrint {

	/**
	 * Day and month unpadded, four-digit year, 24-hour time with seconds.
	 */
	private static final SimpleDateFormat SHORT_DATE_FORMAT = new SimpleDateFormat("d.M.yyyy HH:mm:ss");
	private final Context context;

	private ElectronicPaymentSlip electronicPaymentSlip;
	
	public SlipDraftPrint(Context context) {
		super();
		this.context = context;
	}

	public ElectronicPaymentSlip getElectronicPaymentSlip() {
		return electronicPaymentSlip;
	}

	public void setElectronicPaymentSlip(
			ElectronicPaymentSlip electronicPaymentSlip) {
		this.electronicPaymentSlip = electronicPaymentSlip;
	}

	

	@Override
	public void preparePrint(DraftPrinter printer) {
		context.getResources();
		addData(printer.setSingleSizeAndNormalWeight());
		addData(printer.setCenterAlignment());
		printHeader(printer);
		addNewLine();
		// Restores single size normal text after the header, before the left-right detail lines.
		addData(printer.setSingleSizeAndNormalWeight());	

		addData(printer.getLeftRightLine("TERMINAL ID", electronicPaymentSlip.getTerminalId()));
		addData(printer.getLeftRightLine("MID", electronicPaymentSlip.getMid()));
		addData(printer.getLeftRightLine("DATUM IN URA", SHORT_DATE_FORMAT.format(electronicPaymentSlip.getTransactionTimestamp())));
		addData(printer.setCenterAlignment());
		// The card brand is the only bold line, centered, and the style is reset right after it.
		addData(printer.setBoldWeight());
		addData(electronicPaymentSlip.getCardCompanyName());
		addData(printer.setSingleSizeAndNormalWeight());
		addNewLine();
		addData(printer.getLeftRightLine("KARTICA \u0160T.", electronicPaymentSlip.getMaskedCardNumber()));

		addNewLine();
		printAmount(printer);

		// The right column joins the message and the authorization code with one space; a null
		// part is printed as the text null.
		addData(printer.getLeftRightLine(electronicPaymentSlip.getTransactionTypeName(), electronicPaymentSlip.getMessage() + " " + electronicPaymentSlip.getAuthorizationCode()));
		addData(printer.getLeftRightLine("AID", electronicPaymentSlip.getAid()));
		addData(printer.getLeftRightLine("RRN", electronicPaymentSlip.getReference()));
		addNewLine();
		printFooter(printer);
	}

	/**
	 * Right-aligns the amount by padding: "ZNESEK" takes 6 columns at double height, the amount
	 * takes two columns per character at double size, and the rest is filled with spaces. For a
	 * 9-character amount on a 32-column printer, distance is 6 + 18 = 24, so 8 spaces are added.
	 */
	private void printAmount(DraftPrinter printer) {
		String amountText = new Money(electronicPaymentSlip.getTransactionAmount()).toLocalizedCodeString();
		//                                    ZNESEK XX
		int distance = 6+amountText.length()*2;
		int emptySpace = printer.getWidthInCharacters() - distance;

		addData(printer.setLeftAlignment());
		addData(printer.setDoubleHeight());
		addData("ZNESEK");
		addData(StringUtils.repeatChar(' ', emptySpace));
		addData(printer.setDoubleSize());
		addData(amountText);
		addData(printer.setSingleSizeAndNormalWeight());
		addNewLine();
	}

	/**
	 * Centers two closing lines, then ends with four line feeds after the last text.
	 */
	protected void printFooter(DraftPrinter printer) {
		addData(printer.setCenterAlignment());
		addData("HVALA ZA OBISK");
		addNewLine();
		addData("SHRANITE POTRDILO");
		addNewLine(4);
	}
}
