/*
 * URL-encodes text in the named charset as form data, so a space becomes "+"; a charset name that
 * is not supported throws UnsupportedEncodingException.
 */
package com.zalsabex.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class URLUtil {
	public static String encode(String source, String charset) throws UnsupportedEncodingException {
		return URLEncoder.encode(source, charset);
	}
}
