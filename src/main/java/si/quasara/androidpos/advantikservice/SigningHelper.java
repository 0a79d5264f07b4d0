package si.quasara.androidpos.advantikservice;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SignatureException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs request payloads for the back-office service: HmacSHA256 over the payload bytes followed
 * by the UTF-8 bytes of the device UUID, with a key shared with the service.
 */
public class SigningHelper {

    private static final String ALGORITHM = "HmacSHA256";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    // The service holds the same key; changing it here breaks every signature check there.
    private static final byte[] SHARED_KEY = "pos-backoffice-signing-key-v1".getBytes(UTF_8);

    private static SigningHelper instance;

    private SigningHelper() {
    }

    public static synchronized SigningHelper getInstance() {
        if (instance == null) {
            instance = new SigningHelper();
        }
        return instance;
    }

    /**
     * Any failure of the platform's Mac is reported as a SignatureException.
     */
    public byte[] getSignature(SignedData signedData) throws SignatureException {
        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(SHARED_KEY, ALGORITHM));
            mac.update(signedData.getPayload());
            mac.update(signedData.getDeviceUuid().getBytes(UTF_8));
            return mac.doFinal();
        } catch (GeneralSecurityException e) {
            throw new SignatureException("Cannot sign the request: " + e.getMessage(), e);
        }
    }

}
