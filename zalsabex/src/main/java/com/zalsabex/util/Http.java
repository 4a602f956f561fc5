package com.zalsabex.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class Http {
	/**
	 * The address with the text of every non-null value appended as an encoded query string.
	 */
	public static String getURL(String address, Map<String, Object> params, String charset) throws UnsupportedEncodingException {
		StringBuilder buffer = new StringBuilder(address);
		// An address that already has a query gets '&' before the first new pair, so "/s?q=1" with
		// {p=2} gives "/s?q=1&p=2".
		char separator = address.indexOf('?') > -1 ? '&' : '?';
		// Pairs follow the map's iteration order.
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			if (entry.getValue() != null) {
				buffer.append(separator).append(URLUtil.encode(entry.getKey(), charset));
				buffer.append('=').append(URLUtil.encode(entry.getValue().toString(), charset));
				separator = '&';
			}
		}
		return buffer.toString();
	}

	/**
	 * Sends a GET and returns the response body as UTF-8 text; a status of 400 or more throws.
	 */
	public static String get(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Connecting may take at most 10 seconds and each read at most 30. Going over either
			// limit throws SocketTimeoutException.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			// getResponseCode sends the request, so the status is checked before any body is read.
			int status = connection.getResponseCode();
			if (status >= 400) {
				throw new IOException("HTTP " + status + ": " + url);
			}
			try (InputStream inputStream = connection.getInputStream()) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				inputStream.transferTo(bytes);
				return bytes.toString(StandardCharsets.UTF_8);
			}
		} finally {
			// disconnect runs on success, on an error status and on an I/O failure alike.
			connection.disconnect();
		}
	}
}
