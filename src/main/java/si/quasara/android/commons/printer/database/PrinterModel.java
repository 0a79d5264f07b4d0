/*
 * Lists the supported printer models. Each constant carries a display name, characters per line, a
 * printing mode, caron support and cutter flags, an optional charset name, an emphasize-all flag,
 * an optional GPIO device, and the connection types it works over. The constants also serve as
 * preference choices: the entry shown to the user is the display name, the stored value is the
 * constant name, and containsValueOf checks that a stored value still exists. valueOf is the way
 * back from a stored value to a constant. valuesForConnectionType lists the models to offer for a
 * chosen connection type.
 */
package si.quasara.android.commons.printer.database;

import java.util.HashSet;
import java.util.Set;

import si.quasara.android.commons.io.gpio.GpioDevice;
import si.quasara.android.commons.io.gpio.impl.HaodexinGpio;
import si.quasara.android.commons.io.gpio.impl.IoctlGpio;
import si.quasara.android.commons.io.gpio.impl.JbGpio;
import si.quasara.android.commons.preference.PreferenceEnum;
import si.quasara.android.commons.preference.printer.PrinterConnectionType;

public enum PrinterModel implements PreferenceEnum {

    /**
     * Constants built with the short constructor get a null encoding, emphasizeAll false and no
     * GPIO device.
     */
    GENERIC_BLUETOOTH_PRINTER("Generic bluetooth printer", 32, PrintingMode.DRAFT_ESCPOS, false, false, PrinterConnectionType.BT),
    WIDE_GENERIC_BLUETOOTH_PRINTER("80mm generic bluetooth printer", 48, PrintingMode.DRAFT_ESCPOS, true, true, "Cp852", false, null, PrinterConnectionType.BT),
    FEC_TP100_BLUETOOTH_PRINTER("FEC TP100 bluetooth printer", 42, PrintingMode.DRAFT_ESCPOS, true, true, "Cp852", false, null, PrinterConnectionType.BT),
    IMIN_BLUETOOTH_PRINTER("Imin falcon 1 built in printer", 48, PrintingMode.DRAFT_ESCPOS, false, true, PrinterConnectionType.BT),
    BLUETOOTH_CP_852("Generic bluetooth printer (Cp852)", 32, PrintingMode.DRAFT_ESCPOS, true, false, "Cp852", false, null, PrinterConnectionType.BT),
    GENERIC_DRAFT_PRINTER("Generic ethernet printer", 32, PrintingMode.DRAFT_ESCPOS, false, false, PrinterConnectionType.ETHERNET),
    GENERIC_DRAFT_CP_852PRINTER("Generic ethernet printer (Cp852)", 32, PrintingMode.DRAFT_ESCPOS, true, false, "Cp852", false, null, PrinterConnectionType.ETHERNET),

    OCOM_OCPP_583("OCOM OCPP-583", 32, PrintingMode.DRAFT_ESCPOS, false, false, PrinterConnectionType.USB),
    OCOM_OCPP_585("OCOM OCPP-585", 32, PrintingMode.DRAFT_ESCPOS, false, false, PrinterConnectionType.USB),
    /**
     * STAR_TSP700 is the only constant with two connection types, so getSingleConnectionType
     * throws for it.
     */
    STAR_TSP700("TSP 700", 44, PrintingMode.DRAFT_ESCPOS, true, true, PrinterConnectionType.USB, PrinterConnectionType.ETHERNET),
    RONGTA_RP80("RONGTA_RP80", 44, PrintingMode.DRAFT_ESCPOS, true, false, PrinterConnectionType.USB),

    /**
     * The three models built with a GpioDevice (JEPOWER_58, JEPOWER762_58, GC039B) each hold a
     * single instance. It is created with the enum constant and shared by every user of that
     * constant.
     */
    JEPOWER_58("JEPOWER 58mm", 32, PrintingMode.DRAFT_ESCPOS, false, false, null , false, new JbGpio(), PrinterConnectionType.SERIAL),
    JEPOWER762_58("JEPOWER762 58mm", 32, PrintingMode.DRAFT_ESCPOS, true, false, "latin", true, new IoctlGpio(), PrinterConnectionType.SERIAL),
    CHD_6800("CHD 6800", 32, PrintingMode.DRAFT_ESCPOS, false, true, "Cp1250", false, null, PrinterConnectionType.SERIAL),
    BIXOLON_SPP_100("BIXOLON_SPP_100", 32, PrintingMode.DRAFT_ESCPOS, false, false, PrinterConnectionType.USB),
    RONGTA_BUILT_IN("RONGTA_BUILT_IN", 32, PrintingMode.DRAFT_ESCPOS, true, false, "ISO8859_2", false, null, PrinterConnectionType.USB),
    ROCKCHIP_BUILT_IN("ROCKCHIP_BUILT_IN", 48, PrintingMode.DRAFT_ESCPOS, true, false, "Cp852", false, null, PrinterConnectionType.USB),
    P2_BUILT_IN("P2_BUILT_IN", 48, PrintingMode.DRAFT_ESCPOS, false, true, "cp437", false, null, PrinterConnectionType.USB),

    FEC("FEC", 42, PrintingMode.DRAFT_ESCPOS, false, true, "Cp852", false, null, PrinterConnectionType.USB),
    GC039B("GC039B 58mm", 32, PrintingMode.DRAFT_ESCPOS, false, false, null, true, new HaodexinGpio(), PrinterConnectionType.SERIAL),

    /**
     * ADYEN_S1F2 is the only model listed for ADYEN_API.
     */
    ADYEN_S1F2("Adyen S1F2", 32, PrintingMode.DRAFT_ESCPOS, false, false, null, false, null, PrinterConnectionType.ADYEN_API),
    WOOSIM_R240("Woosim", 32, PrintingMode.DRAFT_ESCPOS, true, false, "Cp852", false, null, PrinterConnectionType.BT);

    private String name;
    private int lineWidthInCharacters;
    private boolean printCarons;
    private boolean hasCutter;
    private PrintingMode supportedMode;
    private GpioDevice gpioDevice;
    /**
     * Every constant supplies at least one type, so this array is never empty.
     */
    private final PrinterConnectionType[] connectionTypes;
    private String encoding;
    private boolean emphasizeAll;

    PrinterModel(String name, int lineWidthInCharacters, PrintingMode supportedMode, boolean printCarons,
                 boolean hasCutter, PrinterConnectionType... connectionType) {
        // Fills the long constructor's encoding, emphasizeAll and gpioDevice with null, false and
        // null.
        this(name, lineWidthInCharacters, supportedMode, printCarons, hasCutter, null, false, null, connectionType);
    }

    PrinterModel(String name, int lineWidthInCharacters, PrintingMode supportedMode, boolean printCarons,
                 boolean hasCutter, String encoding, boolean emphasizeAll, GpioDevice gpioDevice,
                 PrinterConnectionType... connectionType) {
        this.name = name;
        this.lineWidthInCharacters = lineWidthInCharacters;
        this.printCarons = printCarons;
        this.hasCutter = hasCutter;
        this.supportedMode = supportedMode;
        this.gpioDevice = gpioDevice;
        this.connectionTypes = connectionType;
        this.encoding = encoding;
        this.emphasizeAll = emphasizeAll;
    }

    public String getName() {
        return name;
    }

    public int getLineWidthInCharacters() {
        return lineWidthInCharacters;
    }

    public PrintingMode getSupportedMode() {
        return supportedMode;
    }

    public boolean isGpioActionNeeded() {
        // Derived from the device instead of being stored as a flag, so the two always agree.
        return gpioDevice != null;
    }

    public GpioDevice getGpioDevice() {
        return gpioDevice;
    }

    public boolean canPrintCarons() {
        return printCarons;
    }

    public boolean hasCutter() {
        return hasCutter;
    }

    @Override
    public String getPreferenceEntry() {
        return getName();
    }

    @Override
    public String getPreferenceEntryValue() {
        // The enum's default toString is the constant name, for example "WOOSIM_R240". This is the
        // string containsValueOf and valueOf accept back.
        return toString();
    }

    public PrinterConnectionType getSingleConnectionType() {
        // Example: STAR_TSP700 throws here. Every other constant returns its single type.
        if (connectionTypes.length > 1) {
            throw new RuntimeException("Printer has multiple connection types");
        }
        return connectionTypes[0];
    }

    public boolean isConnectionTypeSupported(PrinterConnectionType type) {
        for (PrinterConnectionType aSupportedType : connectionTypes) {
            // The type is passed as the argument of equals, so a null type matches nothing and
            // gives false.
            if (aSupportedType.equals(type)) {
                return true;
            }
        }
        return false;
    }

    public static PreferenceEnum[] valuesForConnectionType(PrinterConnectionType type) {
        // A HashSet does not keep declaration order, so the order of the returned array is
        // unspecified. Example: BT yields 6 models and USB yields 9.
        Set<PreferenceEnum> printerModels = new HashSet<>();
        for (PrinterModel printerModel : PrinterModel.values()) {
            if (printerModel.isConnectionTypeSupported(type)) {
                printerModels.add(printerModel);
            }
        }
        return printerModels.toArray(new PreferenceEnum[printerModels.size()]);
    }

    public static boolean containsValueOf(String candidate) {
        try {
            // An unknown name makes valueOf throw IllegalArgumentException, which maps to false. A
            // null candidate throws NullPointerException, which is not caught here.
            PrinterModel.valueOf(candidate);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public String getEncoding() {
        // Null for every constant built with the short constructor, and for the constants that
        // pass null explicitly. Callers must handle a missing charset name.
        return encoding;
    }

    public boolean isEmphasizeAll() {
        return emphasizeAll;
    }

}
