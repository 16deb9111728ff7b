/*
 * Converts between bytes and Base64 text with android.util.Base64, encoding to a single line with
 * no line breaks.
 */
package com.velsatro.vmobile.util;

/**
 * Codificação Base64, feita pelo android.util.Base64.
 */
public final class Base64 {

	private Base64() {}

	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String s) {
		// DEFAULT flags accept input with or without line breaks; malformed input throws
		// IllegalArgumentException.
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}
}
