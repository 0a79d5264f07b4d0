/*
 * Maps a USB vendor id and product id pair to a PrinterModel, using a static table filled once
 * when the class loads. Lookups build a UsbDeviceId key, whose equality and hash use both ids. The
 * vendors FEC and FEC2 map to PrinterModel.FEC for any device id: getModel checks for them first
 * with anyDeviceFromVendor. containsModel makes no such vendor check, so for those vendors it
 * matches only when ANY is passed as the device id.
 */
package si.quasara.android.commons.printer.database;

import java.util.HashMap;
import java.util.Map;

public class UsbPrinterDatabase {

    /**
     * Used as the device id in the two FEC table entries. getModel returns before those entries
     * are looked up.
     */
    public static final int ANY = 99999999;

    private static Map<UsbDeviceId, PrinterModel> database = new HashMap<UsbDeviceId, PrinterModel>();

    static {
        database.put(new UsbDeviceId(VendorId.WINDBOND_CHINA.getId(), 20497), PrinterModel.OCOM_OCPP_583);
        database.put(new UsbDeviceId(VendorId.WINDBOND_CHINA.getId(), 5011), PrinterModel.OCOM_OCPP_585);
        database.put(new UsbDeviceId(VendorId.STAR.getId(), 1), PrinterModel.STAR_TSP700);
        database.put(new UsbDeviceId(VendorId.BIXOLON.getId(), 59), PrinterModel.BIXOLON_SPP_100);
        database.put(new UsbDeviceId(VendorId.RONGTA.getId(), 33054), PrinterModel.RONGTA_RP80);
        database.put(new UsbDeviceId(VendorId.RONGTA.getId(), 2002), PrinterModel.RONGTA_BUILT_IN);
        database.put(new UsbDeviceId(VendorId.ROCKCHIP_A10.getId(), 649), PrinterModel.ROCKCHIP_BUILT_IN);
        database.put(new UsbDeviceId(VendorId.ST_MICROELECTRONICS.getId(), 30016), PrinterModel.P2_BUILT_IN);
        database.put(new UsbDeviceId(VendorId.FEC.getId(), ANY), PrinterModel.FEC);
        database.put(new UsbDeviceId(VendorId.FEC2.getId(), ANY), PrinterModel.FEC);
    }

    public static boolean containsModel(final int vendorId, final int deviceId) {
        return database.containsKey(new UsbDeviceId(vendorId, deviceId));
    }

    public static boolean anyDeviceFromVendor(final int vendorId) {
        return VendorId.FEC.getId() == vendorId || VendorId.FEC2.getId() == vendorId;
    }

    public static PrinterModel getModel(int vendorId, int deviceId) {
        if (anyDeviceFromVendor(vendorId)) {
            return PrinterModel.FEC;
        }
        // Returns null when the pair is not in the table.
        return database.get(new UsbDeviceId(vendorId, deviceId));
    }

    private static class UsbDeviceId {

        private int vendorId;
        private int deviceId;

        public UsbDeviceId(int vendorId, int deviceId) {
            this.vendorId = vendorId;
            this.deviceId = deviceId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // instanceof rejects null and other types, so the ids are compared only between two
            // keys.
            if (!(o instanceof UsbDeviceId)) return false;

            UsbDeviceId that = (UsbDeviceId) o;

            if (deviceId != that.deviceId) return false;
            if (vendorId != that.vendorId) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Example: vendorId 1 and deviceId 2 give 31 × 1 + 2 = 33. Keys that are equal always
            // have the same hash.
            return 31 * vendorId + deviceId;
        }
    }

    /**
     * Each constant holds a USB vendor id as an int; only getId() is used to build keys and
     * comparisons.
     */
    private enum VendorId {

        WINDBOND_CHINA(0x416), RONGTA(0x0FE6), WINDBOND_CHINA2(0x10E), STAR(0x519), PARTER(0x76C), CITIZEN(0x8BD), SEIKO_EPSON(0x4B8),
        JEPOWER(0x257A), EPSON_AMERICA(0x570), BIXOLON(0x1504), BANANA(0xBDA), ST_MICROELECTRONICS(0x483), FEC(0x154F), FEC2(0x3F0), ROCKCHIP_A10(0x28E9);

        private int id;

        VendorId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

    }

}
