/*
 * Recognises specific hardware by comparing Build.MODEL or Build.ID with fixed strings, and uses
 * these checks to decide landscape support, built-in printer setup and serial cashbox opening.
 * setupDevicePrinterIfNecessary stores the matching printer model and connection type in the
 * default shared preferences. For models that need GPIO, it then asks PrinterFactory for the
 * printer and may activate GPIO. The serial cashbox is used only on the isJePower device, and only
 * when the stored usage mode is not NONE.
 */
package si.quasara.android.commons;

import android.content.Context;
import android.os.Build;

import androidx.preference.PreferenceManager;

import si.quasara.android.commons.preference.CashboxUsageMode;
import si.quasara.android.commons.printer.EscPosPrinter;
import si.quasara.android.commons.printer.PrinterFactory;
import si.quasara.android.commons.printer.database.PrinterModel;
import si.quasara.android.commons.printer.serial.CashboxController;
import si.quasara.android.commons.printer.serial.SerialPrinter;

public class DeviceHelper {

  public static boolean isJePower() {
    return "363LB POS v1".equals(Build.MODEL);
  }

  public static boolean isT508() {
    return "JDQ39".equals(Build.ID);
  }

  public static boolean isCHD6800() {
    return "CHD6800".equals(Build.MODEL);
  }

  public static boolean isWhiteTab() {
    return "KOT49H".equals(Build.ID);
  }

  public static boolean isA762() {
    return "JRO03H".equals(Build.ID);
  }

  public static boolean isGC039B() {
    return "hdx039L".equals(Build.MODEL);
  }

  /**
   * These two model checks ignore case, unlike the exact comparisons above.
   */
  public static boolean isAdyenS1F2() {
    return "Saturn1000F2".equalsIgnoreCase(Build.MODEL);
  }

  public static boolean isAdyenAMS1() {
    return "AMS1".equalsIgnoreCase(Build.MODEL);
  }

  public static boolean isSerialCashboxInUse(Context context) {
    String usageMode = PreferenceManager.getDefaultSharedPreferences(context)
            .getString(EscPosPrinter.CASHBOX_USAGE_PREFERENCE_KEY, CashboxUsageMode.NONE.name());
    // Short-circuiting means valueOf runs only on that device; there, a stored string that is not
    // a CashboxUsageMode name throws IllegalArgumentException.
    return DeviceHelper.isJePower() && !CashboxUsageMode.valueOf(usageMode).equals(CashboxUsageMode.NONE);
  }

  public static boolean supportLandscapeMode() {
    return !isJePower() && !isCHD6800();
  }
  /*
   * Configures the built-in printer of supported devices
   */
  public static void setupDevicePrinterIfNecessary(Context context) {
    // This device list must match the branches of getPrinterModel, which throws AssertionError for
    // any other device.
    if (isJePower() || isCHD6800() || isGC039B() || isAdyenS1F2()) {
      PrinterModel printerModel = getPrinterModel();
      // Each value is written synchronously with its own commit, before the printer is created
      // below.
      PreferenceManager.getDefaultSharedPreferences(context).edit().putString("PRINTER_CONNECTION_TYPE", printerModel.getSingleConnectionType().name()).commit();
      PreferenceManager.getDefaultSharedPreferences(context).edit().putString("PRINTER_MODEL", printerModel.name()).commit();
      PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("PRINTER_IN_USE", true).commit();
      if (printerModel.isGpioActionNeeded()) {
        try {
          // A ClassCastException from this cast, like any other exception here, is only printed,
          // so the stored preferences remain.
          SerialPrinter printer = (SerialPrinter) PrinterFactory.getPrinter(context);
          if (printer != null) {
            // GPIO is activated once here only for printers that do not enable it on the fly.
            if (!printer.shouldEnableGpioOnTheFly()) {
              printer.activateGpioIfNecessary();
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  private static PrinterModel getPrinterModel() {
    // Branches are checked in this order and the first match wins.
    if (isAdyenS1F2()) {
      return PrinterModel.ADYEN_S1F2;
    } else if (isJePower()) {
      return  PrinterModel.JEPOWER762_58;
    } else if (isCHD6800()) {
      return PrinterModel.CHD_6800;
    } else if (isGC039B()) {
      return PrinterModel.GC039B;
    }
    throw new AssertionError("Device printer is not supported.");
  }

  public static void openSerialCashbox(Context context) {
    if (isSerialCashboxInUse(context)) {
      // Nothing happens unless isSerialCashboxInUse is true.
      new CashboxController().open();
    }
  }
}
