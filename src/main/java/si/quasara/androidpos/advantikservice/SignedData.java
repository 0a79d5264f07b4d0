package si.quasara.androidpos.advantikservice;

/**
 * What a request signature covers: the plain request document (zero bytes for a GET) and the UUID
 * of the device that sends it.
 */
public class SignedData {

    private final byte[] payload;
    private final String deviceUuid;

    public SignedData(byte[] payload, String deviceUuid) {
        this.payload = payload;
        this.deviceUuid = deviceUuid;
    }

    public byte[] getPayload() {
        return payload;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

}
