package hdx;

/**
 * Stand-in for a device vendor's GPIO library (serial function switch and printer power).
 * There is no such device here: the calls only keep the state they set.
 */
public final class HdxUtil {

    private static int serialFunction;
    private static int printerPower;

    private HdxUtil() {
    }

    public static void SwitchSerialFunction(int function) {
        serialFunction = function;
    }

    public static void SetPrinterPower(int power) {
        printerPower = power;
    }

    public static int GetPrinterPower() {
        return printerPower;
    }
}
