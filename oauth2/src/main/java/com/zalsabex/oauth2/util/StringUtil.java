package com.zalsabex.oauth2.util;

public class StringUtil {
	/** Null, empty or only whitespace. */
	public static boolean isBlank(String text) {
		return text == null || text.trim().isEmpty();
	}

	public static boolean notBlank(String text) {
		// True when the text has any character above U+0020, which trim keeps.
		return !isBlank(text);
	}
}
