/*
 * Shows order and checkout amounts on a customer display, choosing the path by device. A JePower
 * T508 writes the text through the GPIO device of the JEPOWER762_58 printer model. A CHD6800
 * connects a controller and writes a header line and a main line. On other devices an update does
 * nothing. The public methods are synchronized on the class, so updates run one after another,
 * though the delayed GPIO thread runs outside that lock.
 */
package si.quasara.android.commons.customerdisplay;

import android.content.Context;

import androidx.preference.PreferenceManager;

import java.io.IOException;

import si.quasara.android.commons.DeviceHelper;
import si.quasara.android.commons.data.Money;
import si.quasara.android.commons.data.Price;
import si.quasara.android.commons.data.Quantity;
import si.quasara.android.commons.i18n.I18n;
import si.quasara.android.commons.printer.PrinterFactory;
import si.quasara.android.commons.printer.PrintingException;
import si.quasara.android.commons.printer.database.PrinterModel;
import si.quasara.android.commons.printer.serial.SerialPrinter;
import si.quasara.android.commons.utils.StringUtils;

public class CustomerDisplayHelper {
	
	public synchronized static void updateOnOrderLineAltered(Context context, Price productOrArticlePrice, Quantity quantity, Money orderTotal, String orderOrBadgeNumber) {
		
		String mainText = generateMainText(productOrArticlePrice, quantity, orderTotal);
		update(context, mainText, orderOrBadgeNumber);
	}
	
	private static String generateMainText(Price productOrArticlePrice, Quantity quantity,
			Money orderTotal) {
		if (DeviceHelper.isCHD6800()) {
			// On a CHD6800 the main line combines the quantity, the discounted gross unit price
			// and the total with its spaces removed. Other devices show only the total amount.
			return I18n.i18n(quantity.toBigDecimal(),0) + "" + productOrArticlePrice.getDiscountedGrossPrice().toLocalizedAmountString() +
					 " = " + StringUtils.removeSpaces(orderTotal.toLocalizedString());
		} else {
			return orderTotal.toLocalizedAmountString();
		}
	}

	public synchronized static void updateOnCheckOut(Context context, Money checkoutAmount, String orderNumber) {
		
		String mainText;
		if (DeviceHelper.isCHD6800()) {
			mainText = checkoutAmount.toLocalizedString();
		} else {
			mainText = checkoutAmount.toLocalizedAmountString();
		}
		update(context, mainText, orderNumber);
	}
	
	private static void update(final Context context, String mainText, String orderOrBadgeNumber) {
		if (DeviceHelper.isJePower() && DeviceHelper.isT508()) {
			PrinterModel.JEPOWER762_58.getGpioDevice().showOnCustomerDisplay(mainText);
			// Unless power saving is set in shared preferences (default off), a background thread
			// waits 200 ms and then reactivates the printer's GPIO. An interruption or a printing
			// error is ignored.
			boolean powerSavingOn = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
					SerialPrinter.POWER_SAVING_PREFERENCE_KEY, false);
			if (!powerSavingOn) {
				Runnable r = new Runnable() {
				    public void run() {
						try {
							Thread.sleep(200);
							((SerialPrinter) PrinterFactory.getPrinter(context)).activateGpio();
						} catch (PrintingException | InterruptedException e) {
							// Do nothing
						}
				    }
				};
				new Thread(r).start();
			}
		} else if (DeviceHelper.isCHD6800()) {
			// A new controller is connected for each update. On an I/O failure it is closed and
			// the exception is not passed on.
			Chd6800CustomerDisplayController controller = new Chd6800CustomerDisplayController();
			try {
				controller.connect();
				controller.clear();
				controller.showOnFirstLine(orderOrBadgeNumber);
				controller.showOnSecondLine(mainText);
			} catch (IOException e) {
				controller.close();
			}
		}
	}
}
