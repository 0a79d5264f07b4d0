/*
 * Maps a payment plugin type to the print class that renders its payment token; each of the three
 * supported types has its own class.
 */
package si.quasara.androidpos.printer.prints;

import android.content.Context;

import si.quasara.android.commons.printer.prints.DigitalPaymentDraftPrint;
import si.quasara.androidpos.data.PaymentPluginType;

public class ElectronicPaymentDraftPrintFactory {
	
	public static DigitalPaymentDraftPrint getDraftPrint(Context context, PaymentPluginType type) {
		switch(type) {
			case MBILLS:
				return new MbillsPaymentDraftPrint(context);
			case VALU:
				return new MappsyPaymentDraftPrint(context);
			case GOCRYPTO:
				return new GoCryptoPaymentDraftPrint(context);
			default:
				// Any other type throws; a null type throws from the switch itself.
				throw new IllegalArgumentException("Not implemented for payment plugin " + type);
		}
	}

}
