package si.quasara.androidpos.advantikservice;

import android.util.Base64;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts request documents for the back-office service and decrypts its answers. The text
 * between <data> and </data> is Base64 (no line breaks) of a random 16-byte IV followed by the
 * AES/CBC/PKCS5Padding ciphertext, with a key shared with the service.
 */
public class AndroidPosCryptUtils {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    // 16 bytes, so AES-128. The service holds the same key.
    private static final byte[] SHARED_KEY = "Pos0ffice!Key#16".getBytes(UTF_8);

    private static AndroidPosCryptUtils instance;

    private final SecureRandom random = new SecureRandom();

    private AndroidPosCryptUtils() {
    }

    public static synchronized AndroidPosCryptUtils getInstance() {
        if (instance == null) {
            instance = new AndroidPosCryptUtils();
        }
        return instance;
    }

    public String encrypt(byte[] plain) throws IOException {
        try {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SHARED_KEY, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plain);

            byte[] ivAndEncrypted = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, ivAndEncrypted, 0, iv.length);
            System.arraycopy(encrypted, 0, ivAndEncrypted, iv.length, encrypted.length);
            return Base64.encodeToString(ivAndEncrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot encrypt the request: " + e.getMessage(), e);
        }
    }

    /**
     * Takes the UTF-8 bytes of the Base64 text; whitespace and line breaks around or inside it are
     * ignored. Empty input gives an empty text, which the caller reports as an outdated service.
     * Anything that is not Base64 of IV plus ciphertext under the shared key is an IOException.
     */
    public String decrypt(byte[] encryptedText) throws IOException {
        String base64 = new String(encryptedText, UTF_8).replaceAll("\\s", "");
        if (base64.length() == 0) {
            return "";
        }

        try {
            byte[] ivAndEncrypted = Base64.decode(base64, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(SHARED_KEY, "AES"),
                    new IvParameterSpec(ivAndEncrypted, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(ivAndEncrypted, IV_LENGTH, ivAndEncrypted.length - IV_LENGTH);
            return new String(plain, UTF_8);
        } catch (IllegalArgumentException e) {
            // Not Base64, or shorter than an IV
            throw new IOException("The response is not encrypted data: " + e.getMessage(), e);
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot decrypt the response: " + e.getMessage(), e);
        }
    }

}
