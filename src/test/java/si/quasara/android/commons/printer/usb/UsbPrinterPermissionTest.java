/*
 * Checks USB printer detection and the permission flow under Robolectric, with bulk transfers
 * recorded by the shadow from PrintersTest. One test starts a print on a printer that has no
 * permission yet. It sees the task register a receiver and send nothing, then plays the system's
 * answer by firing the app's pending permission intent with the device and a granted flag. It
 * expects the page to go out and the receiver to be unregistered. The other test checks that a
 * device whose ids match no known printer is not detected.
 */
package si.quasara.android.commons.printer.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.quasara.androidpos.PosTestSupport.waitUntil;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


import si.quasara.android.commons.DeviceTestSupport.RecordingHandler;
import si.quasara.android.commons.printer.PrintJob;
import si.quasara.android.commons.printer.PrinterFactory;
import si.quasara.android.commons.printer.PrintersTest;
import si.quasara.android.commons.printer.PrintersTest.RecordingUsbDeviceConnection;
import si.quasara.android.commons.printer.database.PrinterModel;
import si.quasara.android.commons.printer.prints.TestPrint;
import si.quasara.android.commons.task.PrintTask;

/**
 * N6: finding the attached USB printer and getting the user's permission to use it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingUsbDeviceConnection.class)
public class UsbPrinterPermissionTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
    private final RecordingHandler handler = new RecordingHandler();

    @Before
    public void clearSent() {
        // The recorded bytes sit in a static stream shared by every test, so each test starts from
        // empty.
        RecordingUsbDeviceConnection.sent.reset();
    }

    /** N6, M5: a printer without permission is printed on once the user allows it. */
    @Test
    public void printWaitsForTheUsersPermission() throws Exception {
        UsbDevice printer = PrintersTest.usbDevice(0x0FE6, 33054);
        // false means the device is attached but has no permission, so printing on it must first
        // ask for it.
        shadowOf(usbManager).addOrUpdateUsbDevice(printer, false);
        assertEquals(PrinterModel.RONGTA_RP80, UsbPrinterHelper.autodetect(app));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("PRINTER_IN_USE", true)
                .putString("PRINTER_CONNECTION_TYPE", "USB")
                .putString("PRINTER_MODEL", "RONGTA_RP80")
                .commit();
        TestPrint page = new TestPrint(app);
        page.setPosName("Blagajna 1");

        new PrintTask(handler).execute(new PrintJob(PrinterFactory.getPrinter(app), page));
        // A registered receiver shows that the print is waiting for the permission answer, and
        // nothing may be sent before that answer comes.
        waitUntil(() -> !shadowOf(app).getRegisteredReceivers().isEmpty());
        assertEquals(0, RecordingUsbDeviceConnection.sent.size());

        // the user allows it: the system grants the permission and answers through the app's
        // pending intent, filling in the device and the answer
        shadowOf(usbManager).addOrUpdateUsbDevice(printer, true);
        // FLAG_NO_CREATE returns the pending intent already created for this action instead of
        // making a new one. FLAG_MUTABLE lets send fill in the device and the answer as extras.
        PendingIntent request = PendingIntent.getBroadcast(app, 0, new Intent("si.quasara.amdroid.commons.usb")
                .setPackage(app.getPackageName()), PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_NO_CREATE);
        request.send(app, 0, new Intent()
                .putExtra(UsbManager.EXTRA_DEVICE, printer)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        waitUntil(() -> !handler.results.isEmpty());

        assertEquals("[ok]", handler.results.toString());
        assertTrue(RecordingUsbDeviceConnection.sent.toString("Cp852").contains("Blagajna 1\n"));
        // The receiver must be unregistered once the answer has been handled.
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
    }

    /** N6: a device of a maker that makes no known printer is not taken for one. */
    @Test
    public void otherUsbDeviceIsNoPrinter() {
        shadowOf(usbManager).addOrUpdateUsbDevice(PrintersTest.usbDevice(0x046D, 0xC31C), true);

        assertNull(UsbPrinterHelper.autodetect(app));
    }
}
