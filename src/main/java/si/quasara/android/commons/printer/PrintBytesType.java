package si.quasara.android.commons.printer;

/**
 * What a run of print bytes holds: text and commands, or a QR code image. Printers pace their
 * writes by it.
 */
public enum PrintBytesType {
    DEFAULT,
    QR_CODE
}
