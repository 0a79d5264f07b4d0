/*
 * Holds a certificate and its password as Base64 text and converts them to and from one compact
 * "cert.password" string. The single-string constructor keeps both fields empty for null, empty or
 * EMPTY-equivalent input, and otherwise splits on dots. Decoding uses Android Base64 with the
 * NO_PADDING and NO_WRAP flags. getCert streams the decoded certificate bytes, and getPassword
 * turns the decoded password bytes into a String. Equality and hashing use both fields.
 */
package si.quasara.android.commons.fiscalisation;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;

public class CertData implements Serializable {

	public static CertData EMPTY = new CertData("", "");

	private String certBase64 = "";
	private String passwordBase64 = "";

	public CertData(String all) {
		// EMPTY's compact form is just the dot, and splitting it yields no parts, so it is caught
		// here together with null and empty input.
		if (all == null || all.isEmpty() || all.equals(EMPTY.toCompactString())) {
			return;
		}
		// For "abc.def" the cert is "abc" and the password "def"; with "abc" the password stays
		// empty, and any parts after the second are ignored.
		String[] split = all.split("\\.");
		this.certBase64 = split[0];
		if (split.length > 1) {
			this.passwordBase64 = split[1];
		}
	}

	public CertData(String certBase64, String passwordBase64) {
		this.certBase64 = certBase64;
		this.passwordBase64 = passwordBase64;
	}

	public String getPassword() {
		// new String(byte[]) uses the platform default charset.
		return new String(decode(passwordBase64));
	}

	public InputStream getCert() {
		return new ByteArrayInputStream(decode(certBase64));
	}

	private byte[] decode(String str) {
		return Base64.decode(str, Base64.NO_PADDING | Base64.NO_WRAP);
	}

	public String getCertBase64() {
		return certBase64;
	}

	/**
	 * Decodes the whole certificate just to measure it.
	 */
	public int getDecodedCertLength() {
		return decode(certBase64).length;
	}

	public String toCompactString() {
		return certBase64 + "." + passwordBase64;
	}

	/**
	 * Judged by the certificate alone; a password without a certificate still counts as empty.
	 */
	public boolean isEmpty() {
		return certBase64.isEmpty();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		CertData certData = (CertData) o;

		if (!certBase64.equals(certData.certBase64))
			return false;
		if (!passwordBase64.equals(certData.passwordBase64))
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = certBase64.hashCode();
		result = 31 * result + passwordBase64.hashCode();
		return result;
	}
}
