package si.quasara.android.commons.customerdisplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static si.quasara.androidpos.PosTestSupport.waitUntil;

import android.app.Application;

import androidx.preference.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.file.Files;

import si.quasara.android.commons.DeviceTestSupport.DeviceFiles;
import si.quasara.android.commons.data.Money;
import si.quasara.android.commons.data.Price;
import si.quasara.android.commons.data.Quantity;
import si.quasara.android.commons.data.TaxRate;

/**
 * N2: the customer display of the terminals that have one, as the order and checkout screens
 * update it.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerDisplayTest {

    @Rule
    public DeviceFiles devices = new DeviceFiles();

    private final Application app = RuntimeEnvironment.getApplication();

    /** N2: the CHD 6800 pole display shows the order number on line 1 and the amount to pay on line 2. */
    @Test
    public void chd6800ShowsTheCheckoutAmount() throws Exception {
        ShadowBuild.setModel("CHD6800");
        Money amount = new Money(new BigDecimal("12.50"), "EUR");

        CustomerDisplayHelper.updateOnCheckOut(app, amount, "15");

        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(new byte[]{0x1B, 0x40, 0x0C, 0x1F, 0x24, 0x01, 0x01});
        expected.write("15".getBytes("Cp1250"));
        expected.write(new byte[]{0x1F, 0x24, 0x01, 0x02});
        expected.write(amount.toLocalizedString().getBytes("Cp1250"));
        assertArrayEquals(expected.toByteArray(), Files.readAllBytes(devices.port("ttyS2").toPath()));
    }

    /**
     * N2, N4: the JePower T508 shows the order total through the GPIO line it shares with the
     * printer, then switches the line back to the printer.
     */
    @Test
    public void jePowerShowsTheTotalAndGivesTheLineBackToThePrinter() {
        ShadowBuild.setModel("363LB POS v1");
        ShadowBuild.setId("JDQ39");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("PRINTER_IN_USE", true)
                .putString("PRINTER_CONNECTION_TYPE", "SERIAL")
                .putString("PRINTER_MODEL", "JEPOWER762_58")
                .commit();
        Money total = new Money(new BigDecimal("7.10"), "EUR");
        Price beer = new Price(new Money(new BigDecimal("3.50"), "EUR"), new TaxRate(0L, "A 22%", true));

        CustomerDisplayHelper.updateOnOrderLineAltered(app, beer, new Quantity(BigDecimal.ONE), total, "15");

        waitUntil(() -> devices.gpioCommands().endsWith("UART_SEL PRINTER\n"));
        assertEquals("UART_SEL DISPLAY\nDISPLAY " + total.toLocalizedAmountString() + "\n"
                + "PRINTER_POWER 1\nUART_SEL PRINTER\n", devices.gpioCommands());
    }
}
