/*
 * Stand-in for the back-office service of the POS app: the wire format. Not part of the app.
 *
 * Mirrors, without using them, the app's si.quasara.androidpos.advantikservice classes (AES and
 * HmacSHA256 with the same shared keys) and its CsvRequest/CsvResponse document format: a
 * "<csv k="v">" root line, CSV rows in JavaCSV's quoting, "</csv>".
 */
package standin.backoffice;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Wire {

    // The same keys as AndroidPosCryptUtils and SigningHelper in the app.
    private static final byte[] AES_KEY = "Pos0ffice!Key#16".getBytes(StandardCharsets.UTF_8);
    private static final byte[] HMAC_KEY = "pos-backoffice-signing-key-v1".getBytes(StandardCharsets.UTF_8);
    private static final SecureRandom RANDOM = new SecureRandom();

    private Wire() {
    }

    /** A plain request or response document: root attributes and CSV rows. */
    static final class Doc {
        final Map<String, String> attributes = new LinkedHashMap<>();
        final List<String[]> rows = new ArrayList<>();

        Doc attr(String key, Object value) {
            attributes.put(key, value == null ? "" : String.valueOf(value));
            return this;
        }

        Doc row(Object... fields) {
            String[] row = new String[fields.length];
            for (int i = 0; i < fields.length; i++) {
                row[i] = fields[i] == null ? "" : String.valueOf(fields[i]);
            }
            rows.add(row);
            return this;
        }

        String get(String key) {
            return attributes.get(key);
        }
    }

    // ---- encryption and signature -----------------------------------------------------------

    /** Base64 of a random IV followed by AES/CBC/PKCS5Padding ciphertext. */
    static String encrypt(byte[] plain) {
        try {
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plain);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(iv, 0, iv.length);
            out.write(encrypted, 0, encrypted.length);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Throws GeneralSecurityException or IllegalArgumentException when the text is not ours. */
    static byte[] decrypt(String base64) throws GeneralSecurityException {
        byte[] ivAndEncrypted = Base64.getMimeDecoder().decode(base64);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY, "AES"),
                new IvParameterSpec(ivAndEncrypted, 0, 16));
        return cipher.doFinal(ivAndEncrypted, 16, ivAndEncrypted.length - 16);
    }

    static byte[] sign(byte[] payload, String deviceUuid) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(HMAC_KEY, "HmacSHA256"));
            mac.update(payload);
            mac.update(deviceUuid.getBytes(StandardCharsets.UTF_8));
            return mac.doFinal();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The header is 2 random characters, Base64 without padding, 2 random characters.
     */
    static boolean signatureValid(String header, byte[] payload, String deviceUuid) {
        if (header == null || header.length() < 5) {
            return false;
        }
        try {
            byte[] given = Base64.getDecoder().decode(header.substring(2, header.length() - 2));
            return MessageDigest.isEqual(given, sign(payload, deviceUuid));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    // ---- plain documents ----------------------------------------------------------------------

    /**
     * Parses a request document as CsvRequest writes it: attributes with "_" for space, "&amp;"
     * and "%NEWLINE%"; rows in JavaCSV quoting with every "&" written as "&amp;".
     */
    static Doc parseRequest(String text) {
        Doc doc = new Doc();
        if (text.isEmpty()) {
            return doc;
        }
        int newline = text.indexOf('\n');
        String root = (newline < 0 ? text : text.substring(0, newline)).trim();
        if (root.startsWith("<csv") && root.endsWith(">")) {
            for (String token : root.substring(4, root.length() - 1).split(" ")) {
                int eq = token.indexOf('=');
                if (eq < 0) {
                    continue;
                }
                String value = token.substring(eq + 1);
                if (value.length() >= 2) {
                    value = value.substring(1, value.length() - 1);
                }
                value = value.replace("%NEWLINE%", "\n").replace("&amp;", "&").replace('_', ' ');
                doc.attributes.put(token.substring(0, eq), value);
            }
        }
        if (newline >= 0) {
            for (String[] row : readCsv(text.substring(newline + 1))) {
                for (int i = 0; i < row.length; i++) {
                    row[i] = row[i].replace("&amp;", "&");
                }
                doc.rows.add(row);
            }
        }
        return doc;
    }

    /**
     * Reads CSV records (delimiter ",", qualifier "\"" doubled inside quotes) up to a record that
     * is exactly "</csv>". Empty lines are skipped.
     */
    static List<String[]> readCsv(String text) {
        List<String[]> records = new ArrayList<>();
        List<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        StringBuilder raw = new StringBuilder();
        boolean quoted = false;
        boolean wasQuoted = false;
        int i = 0;
        while (i <= text.length()) {
            char c = i < text.length() ? text.charAt(i) : '\n';
            i++;
            if (quoted) {
                raw.append(c);
                if (c == '"') {
                    if (i < text.length() && text.charAt(i) == '"') {
                        field.append('"');
                        raw.append('"');
                        i++;
                    } else {
                        quoted = false;
                    }
                } else {
                    field.append(c);
                }
                continue;
            }
            if (c == '"' && field.length() == 0 && !wasQuoted) {
                quoted = true;
                wasQuoted = true;
                raw.append(c);
            } else if (c == ',') {
                fields.add(field.toString());
                field.setLength(0);
                wasQuoted = false;
                raw.append(c);
            } else if (c == '\n' || c == '\r') {
                if (raw.length() > 0) {
                    if (raw.toString().equals("</csv>")) {
                        break;
                    }
                    fields.add(field.toString());
                    records.add(fields.toArray(new String[0]));
                }
                fields.clear();
                field.setLength(0);
                raw.setLength(0);
                wasQuoted = false;
            } else {
                field.append(c);
                raw.append(c);
            }
        }
        return records;
    }

    /**
     * Writes a response document the way CsvResponse reads it. Attribute values get "&amp;",
     * "%NEWLINE%" and "_" for space (errorType stays raw); row fields are quoted when needed and
     * every "&" becomes "&amp;".
     */
    static String writeResponse(Doc doc) {
        StringBuilder out = new StringBuilder("<csv");
        for (Map.Entry<String, String> e : doc.attributes.entrySet()) {
            String value = e.getValue();
            if (!e.getKey().equals("errorType")) {
                value = value.replace("&", "&amp;").replace("\r", "").replace("\n", "%NEWLINE%")
                        .replace(' ', '_');
            }
            out.append(' ').append(e.getKey()).append("=\"").append(value).append('"');
        }
        out.append(">\n");
        for (String[] row : doc.rows) {
            for (int i = 0; i < row.length; i++) {
                if (i > 0) {
                    out.append(',');
                }
                out.append(csvField(row[i], i == 0).replace("&", "&amp;"));
            }
            out.append('\n');
        }
        out.append("</csv>\n");
        return out.toString();
    }

    private static String csvField(String value, boolean first) {
        boolean quote = (first && value.isEmpty())
                || value.contains("\"") || value.contains(",") || value.contains("\n") || value.contains("\r")
                || (!value.isEmpty() && (Character.isWhitespace(value.charAt(0))
                        || Character.isWhitespace(value.charAt(value.length() - 1))));
        return quote ? "\"" + value.replace("\"", "\"\"") + "\"" : value;
    }
}
