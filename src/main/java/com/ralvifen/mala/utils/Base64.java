package com.ralvifen.mala.utils;

/**
 * Base64 (RFC 2045 alphabet, no line breaks) for the IM message fields.
 */
public class Base64 {

	/** null, empty or malformed text gives an empty array */
	public static byte[] decode(String s) {
		if (s == null || s.length() == 0)
			return new byte[0];
		try {
			return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
		} catch (Exception e) {
			return new byte[0];
		}
	}

	public static String encode(byte[] b) {
		if (b == null)
			return "";
		return android.util.Base64.encodeToString(b, android.util.Base64.NO_WRAP);
	}
}
