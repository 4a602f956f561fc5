/*
 * Builds an ID from a random UUID with its hyphens dropped, so 36 characters become 32.
 */
package com.zalsabex.oauth2.util;

import java.util.UUID;

/**
 * <b>function:</b>
 * <ul>
 * <li>产生一个ID</li>
 * </ul>
 */
public class ID {

	/**
	 * 生成一个UUID
	 * @return String
	 */
	public static String uuid() {
		String uuid = UUID.randomUUID().toString();
		char[] cbuf = new char[uuid.length()];
		int j = 0;
		for (int i = 0, length = uuid.length(); i < length; i++) {
			char c = uuid.charAt(i);
			if (c != '-') {
				cbuf[j++] = c;
			}
		}
		// j counts the kept characters, so only the filled part of cbuf is used.
		return new String(cbuf, 0, j);
	}
}
