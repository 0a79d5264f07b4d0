package si.quasara.androidpos.barcode;

import si.quasara.android.commons.barcodes.QrCode;

/**
 * QR code whose content is the given code wrapped in "VA" and "LU".
 */
public class MappsyQrCode extends QrCode {
    /**
     * Example: code "123" gives "VA123LU"; a null code gives "VAnullLU" through string
     * concatenation.
     */
    public MappsyQrCode(String code) {
        super("VA" + code + "LU");
    }
}
