package com.zalsabex.oauth2.util;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class Request {
	/** The request URL with its query string. */
	public static String getRequestURL(HttpServletRequest request) {
		String queryString = request.getQueryString();
		StringBuffer url = request.getRequestURL();
		// Keeps the query string, so a sign-in callback built from it repeats the same request.
		return queryString != null ? url.append('?').append(queryString).toString() : url.toString();
	}

	/** The parameter as a long, or the default when it is absent or no number. */
	public static long getLong(HttpServletRequest request, String name, long defaultValue) {
		try {
			// A missing parameter fails at trim and a non-number fails at parseLong; both give the
			// default. " 42 " gives 42.
			return Long.parseLong(request.getParameter(name).trim());
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}

	/** Each parameter name with its first value. */
	public static Map<String, Object> getParameterMap(HttpServletRequest request) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (Map.Entry<String, String[]> entry : request.getParameterMap().entrySet()) {
			String[] values = entry.getValue();
			// Only the first value of a repeated name is kept.
			map.put(entry.getKey(), values != null && values.length > 0 ? values[0] : null);
		}
		return map;
	}
}
