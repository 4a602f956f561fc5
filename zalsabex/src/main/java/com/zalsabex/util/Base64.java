package com.zalsabex.util;

/**
 * Standard Base64 text of bytes and back.
 */
public class Base64 {
	public static String encode(byte[] bytes) {
		return java.util.Base64.getEncoder().encodeToString(bytes);
	}

	/**
	 * Text outside the standard alphabet, such as URL-safe '-' or '_', throws
	 * IllegalArgumentException.
	 */
	public static byte[] decode(String text) {
		return java.util.Base64.getDecoder().decode(text);
	}
}
