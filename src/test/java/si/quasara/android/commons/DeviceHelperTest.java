package si.quasara.android.commons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.nio.file.Files;

import si.quasara.android.commons.DeviceTestSupport.DeviceFiles;
import si.quasara.android.commons.printer.PrinterFactory;
import si.quasara.android.commons.printer.adyenapi.AdyenApiPrinter;
import si.quasara.android.commons.printer.database.PrinterModel;
import si.quasara.android.commons.printer.serial.SerialPrinter;

/**
 * The built-in devices of known POS terminals: their printer, cash drawer and GPIO lines.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceHelperTest {

    private static final String JEPOWER = "363LB POS v1";

    @Rule
    public DeviceFiles devices = new DeviceFiles();

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    /** M14, N4: on the JePower terminal the built-in serial printer is set up and switched on. */
    @Test
    public void jePowerGetsItsBuiltInSerialPrinterSwitchedOn() throws Exception {
        ShadowBuild.setModel(JEPOWER);

        DeviceHelper.setupDevicePrinterIfNecessary(app);

        assertTrue(preferences.getBoolean("PRINTER_IN_USE", false));
        assertEquals("SERIAL", preferences.getString("PRINTER_CONNECTION_TYPE", ""));
        assertEquals("JEPOWER762_58", preferences.getString("PRINTER_MODEL", ""));
        assertTrue(PrinterFactory.getPrinter(app) instanceof SerialPrinter);
        assertEquals("PRINTER_POWER 1\nUART_SEL PRINTER\n", devices.gpioCommands());
    }

    /** M14: the card terminal prints through the terminal's API. */
    @Test
    public void cardTerminalPrintsThroughTheTerminalApi() {
        ShadowBuild.setModel("Saturn1000F2");

        DeviceHelper.setupDevicePrinterIfNecessary(app);

        assertEquals("ADYEN_API", preferences.getString("PRINTER_CONNECTION_TYPE", ""));
        assertEquals("ADYEN_S1F2", preferences.getString("PRINTER_MODEL", ""));
        assertTrue(PrinterFactory.getPrinter(app) instanceof AdyenApiPrinter);
    }

    /** M14: on any other device the printer the user chose stays as it is. */
    @Test
    public void otherDeviceKeepsItsPrinterPreferences() {
        preferences.edit().putBoolean("PRINTER_IN_USE", false).putString("PRINTER_CONNECTION_TYPE", "ETHERNET").commit();

        DeviceHelper.setupDevicePrinterIfNecessary(app);

        assertFalse(preferences.getBoolean("PRINTER_IN_USE", true));
        assertEquals("ETHERNET", preferences.getString("PRINTER_CONNECTION_TYPE", ""));
        assertFalse(preferences.contains("PRINTER_MODEL"));
    }

    /** N3: on JePower with the drawer in use the drawer kick goes out on the printer's serial port. */
    @Test
    public void serialCashDrawerOpensOnTheJePower() throws Exception {
        ShadowBuild.setModel(JEPOWER);
        preferences.edit().putString("CASHBOX_USAGE_MODE", "BEFORE_RECEIPT_PRINTED").commit();

        DeviceHelper.openSerialCashbox(app);

        assertArrayEquals(new byte[]{0x1B, 0x70, 0x00, 0x64, (byte) 0x81},
                Files.readAllBytes(devices.port("ttyS1").toPath()));
    }

    /** N3: with the drawer not in use nothing is sent. */
    @Test
    public void serialCashDrawerNotInUseStaysShut() {
        ShadowBuild.setModel(JEPOWER);
        preferences.edit().putString("CASHBOX_USAGE_MODE", "NONE").commit();

        DeviceHelper.openSerialCashbox(app);

        assertFalse(devices.port("ttyS1").exists());
    }

    /** N3: the GPIO cash box line is pulsed high and then low. */
    @Test
    public void gpioCashBoxIsPulsed() throws Exception {
        PrinterModel.JEPOWER762_58.getGpioDevice().openCashBox();

        assertEquals("CASHBOX 1\nCASHBOX 0\n", devices.gpioCommands());
    }
}
