package si.quasara.android.commons.data;

/**
 * A document number as the back office issues it: business premise, device and serial number,
 * printed as "premise-device-serial".
 */
public class DocumentNumber {

    private final String premise;
    private final String device;
    private final long serial;

    public DocumentNumber(String premise, String device, long serial) {
        this.premise = premise;
        this.device = device;
        this.serial = serial;
    }

    /**
     * Parses the formatted form "premise-device-serial".
     */
    public static DocumentNumber parse(String formatted) {
        String[] parts = formatted.split("-");
        if (parts.length != 3) {
            throw new IllegalArgumentException("Not a document number: " + formatted);
        }
        return new DocumentNumber(parts[0], parts[1], Long.parseLong(parts[2]));
    }

    public String toFormattedString() {
        return premise + "-" + device + "-" + serial;
    }

    @Override
    public String toString() {
        return toFormattedString();
    }
}
