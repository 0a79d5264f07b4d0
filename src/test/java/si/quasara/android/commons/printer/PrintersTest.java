package si.quasara.android.commons.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.quasara.android.commons.DeviceTestSupport.bluetoothDevice;
import static si.quasara.android.commons.DeviceTestSupport.drain;
import static si.quasara.android.commons.DeviceTestSupport.pair;
import static si.quasara.androidpos.PosTestSupport.waitUntil;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.SharedPreferences;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import si.quasara.android.commons.DeviceTestSupport.DeviceFiles;
import si.quasara.android.commons.DeviceTestSupport.RecordingHandler;
import si.quasara.android.commons.data.Discount;
import si.quasara.android.commons.data.DocumentNumber;
import si.quasara.android.commons.data.Money;
import si.quasara.android.commons.data.Price;
import si.quasara.android.commons.data.Quantity;
import si.quasara.android.commons.data.TaxRate;
import si.quasara.android.commons.datetime.Timestamp;
import si.quasara.android.commons.printer.bluetooth.BlueToothPrinter;
import si.quasara.android.commons.printer.database.PrinterModel;
import si.quasara.android.commons.printer.prints.EncodingTestPrint;
import si.quasara.android.commons.printer.prints.InvoiceDraftPrint;
import si.quasara.android.commons.printer.prints.PaymentLine;
import si.quasara.android.commons.printer.prints.RevenueByUserLine;
import si.quasara.android.commons.printer.prints.SalesDocumentPrintLine;
import si.quasara.android.commons.printer.prints.TaxPrintLine;
import si.quasara.android.commons.printer.prints.TestPrint;
import si.quasara.android.commons.printer.prints.ZReportDraftPrint;
import si.quasara.android.commons.printer.usb.UsbPrinterHelper;
import si.quasara.android.commons.task.PrintTask;
import si.quasara.android.commons.task.TaskHandler;

/**
 * The printers of the helper library as a caller uses them: the printer the preferences name
 * (PrinterFactory) runs a print in a PrintTask and reports through the TaskHandler.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintersTest {

    private static final UUID SERIAL_PORT_PROFILE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final String CUT_FULL = "\u001dV\u0000";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule
    public DeviceFiles devices = new DeviceFiles();

    private final Application app = RuntimeEnvironment.getApplication();
    private final RecordingHandler handler = new RecordingHandler();
    private final List<String> results = handler.results;

    private SharedPreferences.Editor printerPreferences(String connectionType, String model) {
        return PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("PRINTER_IN_USE", true)
                .putString("PRINTER_CONNECTION_TYPE", connectionType)
                .putString("PRINTER_MODEL", model);
    }

    /** Prints on the printer the preferences name and waits for its report. */
    private void print(Print print) {
        new PrintTask(handler).execute(new PrintJob(PrinterFactory.getPrinter(app), print));
        waitUntil(() -> !results.isEmpty());
    }

    private TestPrint testPage() {
        TestPrint page = new TestPrint(app);
        page.setHeader("Gostilna Pri lipi");
        page.setPosName("Blagajna 1");
        return page;
    }

    /** M4: the paired printer chosen by its address gets init, the page and the full cut over RFCOMM. */
    @Test
    public void bluetoothPrinterGetsThePrintOverItsSocket() throws Exception {
        BluetoothDevice device = bluetoothDevice("00:11:22:33:44:55", "TP100");
        pair(device);
        printerPreferences("BT", "FEC_TP100_BLUETOOTH_PRINTER").putString("PRINTER_NAME", "00:11:22:33:44:55").commit();
        ByteArrayOutputStream received = drain(
                shadowOf(device.createRfcommSocketToServiceRecord(SERIAL_PORT_PROFILE)).getOutputStreamSink());

        print(testPage());

        assertEquals("[ok]", results.toString());
        waitUntil(() -> received.toString().endsWith(CUT_FULL));
        String page = received.toString("Cp852");
        assertTrue(page.startsWith("\u001b@"));
        assertTrue(page.contains("Blagajna 1\n"));
        // the printer's name: its address and model, wrapped at the model's 42 characters
        assertTrue(page.contains("00:11:22:33:44:55 - FEC TP100 bluetooth"));
    }

    /** M4: a print started while the previous one is still connecting does not take over its connection. */
    @Test
    public void bluetoothPrintsStartedTogetherEachPrintTheirOwnPage() throws Exception {
        BluetoothDevice device = bluetoothDevice("00:11:22:33:44:55", "TP100");
        pair(device);
        printerPreferences("BT", "FEC_TP100_BLUETOOTH_PRINTER").putString("PRINTER_NAME", "00:11:22:33:44:55").commit();
        BlueToothPrinter printer = (BlueToothPrinter) PrinterFactory.getPrinter(app);
        BluetoothSocket first = device.createRfcommSocketToServiceRecord(SERIAL_PORT_PROFILE);
        ByteArrayOutputStream firstReceived = drain(shadowOf(first).getOutputStreamSink());
        shadowOf(first).blockConnect();
        RecordingHandler firstHandler = new RecordingHandler();
        printer.print(testPage(), firstHandler);
        waitUntil(first::isConnected);

        // the second print gets a connection of its own and is done before the first connects
        ShadowBluetoothDevice.reset();
        ByteArrayOutputStream secondReceived = drain(
                shadowOf(device.createRfcommSocketToServiceRecord(SERIAL_PORT_PROFILE)).getOutputStreamSink());
        TestPrint secondPage = testPage();
        secondPage.setPosName("Blagajna 2");
        printer.print(secondPage, handler);
        waitUntil(() -> !results.isEmpty());
        shadowOf(first).unblockConnect();

        waitUntil(() -> !firstHandler.results.isEmpty());
        assertEquals("[ok]", firstHandler.results.toString());
        assertEquals("[ok]", results.toString());
        waitUntil(() -> firstReceived.toString().endsWith(CUT_FULL));
        assertTrue(firstReceived.toString().contains("Blagajna 1\n"));
        assertTrue(secondReceived.toString().contains("Blagajna 2\n"));
    }

    /** M4: a printer address that is not among the paired devices fails the print. */
    @Test
    public void bluetoothPrinterThatIsNotPairedFails() {
        pair(bluetoothDevice("00:11:22:33:44:55", "TP100"));
        printerPreferences("BT", "GENERIC_BLUETOOTH_PRINTER").putString("PRINTER_NAME", "AA:BB:CC:DD:EE:FF").commit();

        print(testPage());

        assertEquals("[error]", results.toString());
    }

    /** Records what the app sends over USB bulk transfers. */
    @Implements(UsbDeviceConnection.class)
    public static class RecordingUsbDeviceConnection extends ShadowUsbDeviceConnection {
        public static final ByteArrayOutputStream sent = new ByteArrayOutputStream();

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            sent.write(buffer, 0, length);
            return length;
        }
    }

    /** A USB device with one interface that has a bulk OUT endpoint. */
    public static UsbDevice usbDevice(int vendorId, int productId) {
        UsbInterface usbInterface = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        usbInterface.setEndpoints(new UsbEndpoint[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "default", 0, 50);
        configuration.setInterfaces(new UsbInterface[]{usbInterface});
        return ReflectionHelpers.callConstructor(UsbDevice.class,
                ClassParameter.from(String.class, "/dev/bus/usb/001/002"),
                ClassParameter.from(int.class, vendorId),
                ClassParameter.from(int.class, productId),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(String.class, "FEC"),
                ClassParameter.from(String.class, "POS printer"),
                ClassParameter.from(String.class, "1.0"),
                ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[]{configuration}),
                ClassParameter.from(IUsbSerialReader.class, new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "FEC-0001";
                    }
                }),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false));
    }

    /** M5, N6: the attached printer is recognised by its ids and gets the page on its bulk OUT endpoint. */
    @Test
    @Config(shadows = RecordingUsbDeviceConnection.class)
    public void usbPrinterGetsThePrintOverItsBulkEndpoint() throws Exception {
        RecordingUsbDeviceConnection.sent.reset();
        UsbManager usbManager = (UsbManager) app.getSystemService(android.content.Context.USB_SERVICE);
        shadowOf(usbManager).addOrUpdateUsbDevice(usbDevice(0x154F, 4), true);
        assertEquals(PrinterModel.FEC, UsbPrinterHelper.autodetect(app));
        printerPreferences("USB", "FEC").commit();

        print(testPage());

        assertEquals("[ok]", results.toString());
        String page = RecordingUsbDeviceConnection.sent.toString("Cp852");
        assertTrue(page.startsWith("\u001b@"));
        assertTrue(page.contains("Blagajna 1\n"));
        assertTrue(page.endsWith("\u001bm\n"));
    }

    /** A USB connection whose bulk transfers all fail, as with a printer that stopped answering. */
    @Implements(UsbDeviceConnection.class)
    public static class FailingUsbDeviceConnection extends ShadowUsbDeviceConnection {
        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            return -1;
        }
    }

    /** M5: a printer that takes none of the transfers fails the print. */
    @Test
    @Config(shadows = FailingUsbDeviceConnection.class)
    public void usbPrinterThatTakesNoTransferFails() {
        UsbManager usbManager = (UsbManager) app.getSystemService(android.content.Context.USB_SERVICE);
        shadowOf(usbManager).addOrUpdateUsbDevice(usbDevice(0x154F, 4), true);
        printerPreferences("USB", "FEC").commit();

        print(testPage());

        assertEquals("[error]", results.toString());
    }

    /** M5: with no printer attached the print fails. */
    @Test
    public void usbPrinterThatIsNotAttachedFails() {
        printerPreferences("USB", "FEC").commit();

        print(testPage());

        assertEquals("[error]", results.toString());
    }

    /**
     * M7, N4: the JePower serial printer is switched on through its GPIO control file, gets the
     * page on its serial port, and with power saving is switched off again after the print.
     */
    @Test
    public void serialPrinterIsPoweredThroughGpio() throws Exception {
        printerPreferences("SERIAL", "JEPOWER762_58").putBoolean("SERIAL_PRINTER_POWER_SAVING_ENABLED", true).commit();

        print(testPage());

        assertEquals("[ok]", results.toString());
        waitUntil(() -> devices.gpioCommands().contains("PRINTER_POWER 0"));
        assertEquals("PRINTER_POWER 1\nUART_SEL PRINTER\nPRINTER_POWER 0\n", devices.gpioCommands());
        byte[] page = Files.readAllBytes(devices.port("ttyS1").toPath());
        // emphasized throughout; the "latin" encoding of the model sends two bytes per character
        assertTrue(startsWith(page, "\u001b!\u0008".getBytes(StandardCharsets.US_ASCII)));
        assertTrue(contains(page, "TEST PAGE".getBytes(StandardCharsets.UTF_16LE)));
        assertTrue(contains(page, "JEPOWER762 58mm".getBytes(StandardCharsets.UTF_16LE)));
    }

    /** M6, M11: the encoding test page comes out in the printer's code page. */
    @Test
    public void encodingTestPageUsesThePrintersCodePage() throws Exception {
        printerPreferences("ETHERNET", "GENERIC_DRAFT_CP_852PRINTER").putString("PRINTER_IP", "127.0.0.1").commit();
        try (NetworkPrinterStandIn printer = new NetworkPrinterStandIn()) {
            print(new EncodingTestPrint(PrinterModel.GENERIC_DRAFT_CP_852PRINTER.getEncoding()));

            assertEquals("[ok]", results.toString());
            waitUntil(() -> printer.prints().size() == 1);
            byte[] page = printer.prints().get(0);
            assertTrue(contains(page, "Encoding: Cp852\n".getBytes(StandardCharsets.US_ASCII)));
            // č Č š Š ć Ć đ Đ ž Ž in code page 852
            assertTrue(contains(page, new byte[]{(byte) 0x9F, (byte) 0xAC, (byte) 0xE7, (byte) 0xE6, (byte) 0x86,
                    (byte) 0x8F, (byte) 0xD0, (byte) 0xD1, (byte) 0xA7, (byte) 0xA6}));
            // code page 852 has no euro sign
            assertTrue(contains(page, "EUR sign test: ?\n".getBytes(StandardCharsets.US_ASCII)));
        }
    }

    /** M11: an encoding the runtime does not know fails the print. */
    @Test
    public void encodingTestPageWithAnUnknownEncodingFails() throws Exception {
        printerPreferences("ETHERNET", "GENERIC_DRAFT_CP_852PRINTER").putString("PRINTER_IP", "127.0.0.1").commit();
        try (NetworkPrinterStandIn printer = new NetworkPrinterStandIn()) {
            print(new EncodingTestPrint("no-such-charset"));

            assertEquals("[error]", results.toString());
            waitUntil(() -> printer.prints().size() == 1);
            assertFalse(new String(printer.prints().get(0), StandardCharsets.US_ASCII).contains("encoding test"));
        }
    }

    private static final Timestamp FROM = new Timestamp(1_765_000_000_000L);
    private static final Timestamp TO = new Timestamp(1_765_040_000_000L);

    private ZReportDraftPrint report(String number, Timestamp to) {
        ZReportDraftPrint report = new ZReportDraftPrint(app);
        report.setHeader("Gostilna Pri lipi");
        report.setNumber(number);
        report.setFromTimestamp(FROM);
        report.setToTimestamp(to);
        report.setFromNumber(new DocumentNumber("PP1", "BL1", 1));
        report.setToNumber(new DocumentNumber("PP1", "BL1", 7));
        report.addTaxPrintLine(new TaxPrintLine(new TaxRate(1L, "22%", false), new Money("100.00"), new Money("22.00")));
        report.addTaxPrintLine(new TaxPrintLine(new TaxRate(2L, "9.5%", false), new Money("40.00"), new Money("3.80")));
        report.setDiscountsTotal(new Money("4.20"));
        report.addPaymentLine(new PaymentLine("Gotovina", new Money("115.80")));
        report.addPaymentLine(new PaymentLine("Kartica", new Money("50.00")));
        report.addByUserLine(new RevenueByUserLine("Ana Novak", new Money("165.80")));
        return report;
    }

    private String printOnTextFile(Print print, File file) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new TextFilePrinter(file, activity).print((DraftPrint) print, handler);
        waitUntil(() -> !results.isEmpty());
        // a second report would come right after the first
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        return read(file, Charset.forName("windows-1250"));
    }

    /** A line of the text-file printer's 44 characters with the texts at both ends. */
    private static String line(String left, String right) {
        return left + " ".repeat(44 - left.length() - right.length()) + right + "\r\n";
    }

    /** M9, M12: a Z report on the text-file printer: plain text with CRLF line ends, reported done once. */
    @Test
    public void zReportGoesToTheTextFile() throws Exception {
        String text = printOnTextFile(report("12", TO), folder.newFile("z.txt"));

        assertEquals("[ok]", results.toString());
        assertFalse(text.contains("\u001b"));
        assertFalse(text.replace("\r\n", "").contains("\n"));
        assertTrue(text.startsWith("Gostilna Pri lipi\r\n"));
        assertTrue(text.contains("Z REPORT\r\n" + line("Z report no.", "12")
                + line("From", FROM.toShortString()) + line("To", TO.toShortString())
                + line("First invoice", "PP1-BL1-1") + line("Last invoice", "PP1-BL1-7")));
        assertTrue(text.contains(line("Discounts", "4,20") + line("Total", "165,80 EUR")));
        // base, VAT and total per rate
        assertTrue(text.contains(String.format("%-6s%-16s%22s\r\n%-6s%-16s%22s\r\n%-6s%-16s%22s\r\n",
                "22%", "Base", "100,00", "", "VAT", "22,00", "", "Total", "122,00")));
        assertTrue(text.contains(String.format("%-6s%-16s%22s\r\n", "9.5%", "Base", "40,00")));
        assertTrue(text.contains("PAYMENT METHODS\r\n" + "-".repeat(44) + "\r\n"
                + line("Gotovina", "115,80 EUR") + line("Kartica", "50,00 EUR")));
        assertTrue(text.contains("REVENUE BY USER\r\n" + "-".repeat(44) + "\r\n" + line("Ana Novak", "165,80 EUR")));
    }

    /** M12: without an end time the report is an X report, with no end line. */
    @Test
    public void reportWithoutEndTimeIsAnXReport() throws Exception {
        String text = printOnTextFile(report("3", null), folder.newFile("x.txt"));

        assertTrue(text.contains("X REPORT\r\n" + line("X report no.", "3")
                + line("From", FROM.toShortString()) + line("First invoice", "PP1-BL1-1")));
    }

    /** M9: a file that cannot be written is reported as an error. */
    @Test
    public void textFileThatCannotBeWrittenFails() throws Exception {
        printOnTextFile(testPage(), new File(folder.getRoot(), "missing/page.txt"));

        assertEquals("[error]", results.toString());
    }

    /** A caller's display printer: shows the print's text in a text view on the print sheet. */
    static class ScreenPrinter extends DisplayPrinter {

        ScreenPrinter(Activity activity) {
            super(activity, null);
        }

        @Override
        public void print(DraftPrint print, TaskHandler taskHandler) {
            StringBuilder text = new StringBuilder();
            for (PrintBytes bytes : print.getData(this).getPrintBytes()) {
                text.append(new String(bytes.getData(), Charset.forName(getEncoding())));
            }
            TextView view = new TextView(context);
            view.setText(text);
            printView.addView(view);
            taskHandler.sendOkMessage();
        }

        void close() {
            handleClose();
        }
    }

    /** M10: the display printer shows an invoice on screen as plain text, without the QR code. */
    @Test
    public void displayPrinterShowsTheInvoiceAsText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InvoiceDraftPrint invoice = new InvoiceDraftPrint(activity);
        invoice.setNumber("PP1-BL1-7");
        invoice.setCurrencyCode("EUR");
        invoice.setTimestamp(new Date(1_765_000_000_000L));
        TaxRate rate = new TaxRate(0L, "A 22%", true);
        invoice.addLine(new SalesDocumentPrintLine("Pivo 0.5 l", new Quantity(BigDecimal.ONE),
                new Price(new Money(new BigDecimal("3.50"), "EUR"), rate),
                new Price(new Money(new BigDecimal("3.50"), "EUR"), rate, new Discount("")),
                "A 22%", "kos"));
        invoice.setTaxReference("3f760d09-dc68-4034-a8ad-6254bec2d7aa");
        invoice.setProtectedTaxReference("88b973c30ee69c0a135d632020a83ec0");
        invoice.setVendorTaxNumber(12345678L);
        ViewGroup content = activity.findViewById(android.R.id.content);
        int sheetsBefore = content.getChildCount();
        ScreenPrinter printer = new ScreenPrinter(activity);

        printer.print(invoice, handler);
        waitUntil(() -> !results.isEmpty());

        TextView shown = (TextView) printer.printView.getChildAt(printer.printView.getChildCount() - 1);
        String text = shown.getText().toString();
        assertTrue(text.contains("Invoice PP1-BL1-7"));
        assertTrue(text.contains("Pivo 0.5 l"));
        assertFalse(text.contains("\u001b"));
        assertFalse(text.contains("\u001d"));
        assertEquals(44, printer.getWidthInCharacters());
        printer.close();
        assertNull(printer.printView.getParent());
        assertEquals(sheetsBefore, content.getChildCount());
    }

    private static String read(File file, Charset charset) {
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), charset) : "";
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static boolean startsWith(byte[] data, byte[] prefix) {
        return data.length >= prefix.length && indexOf(data, prefix) == 0;
    }

    private static boolean contains(byte[] data, byte[] part) {
        return indexOf(data, part) >= 0;
    }

    private static int indexOf(byte[] data, byte[] part) {
        outer:
        for (int i = 0; i + part.length <= data.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
