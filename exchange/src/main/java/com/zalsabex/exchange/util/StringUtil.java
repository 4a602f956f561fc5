package com.zalsabex.exchange.util;

public class StringUtil {
	/**
	 * Replaces every occurrence of search; a null source gives null.
	 */
	public static String replace(String source, String search, String replacement) {
		// String.replace matches literally, not as a regex; a null search or replacement throws
		// NullPointerException.
		return source == null ? null : source.replace(search, replacement);
	}
}
