/*
 * Each call builds a fresh AES Cipher in ECB mode with PKCS5 padding from the key given to the
 * constructor. encrypt turns UTF-8 text into Base64 without line breaks. decrypt Base64-decodes
 * its bytes, deciphers them and reads the result as UTF-8, undoing encrypt. Cipher errors come out
 * as IllegalStateException.
 */
package si.quasara.android.commons.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a 16-character key, for values kept in the preferences. encrypt gives Base64 text;
 * decrypt takes the bytes of that text. Empty text stays empty both ways.
 */
public class CryptUtils {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private final SecretKeySpec key;

    public CryptUtils(String key) {
        // The key's UTF-8 bytes become the AES key, so 16 ASCII characters give a 128-bit key. A
        // byte length AES does not accept fails at init as IllegalStateException.
        this.key = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
    }

    public String encrypt(String plain) {
        if (plain == null || plain.length() == 0) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public String decrypt(byte[] encrypted) {
        if (encrypted == null || encrypted.length == 0) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key);
            // A wrong key or altered text usually fails the padding check, which is wrapped as
            // IllegalStateException. Malformed Base64 makes Base64.decode throw
            // IllegalArgumentException.
            return new String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
