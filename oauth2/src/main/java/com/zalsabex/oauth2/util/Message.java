/*
 * Renders an error as a small HTML page and writes it out through Response.write.
 */
package com.zalsabex.oauth2.util;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Message {
	/** An error page for the browser with the code and message. */
	public static void error(HttpServletRequest request, HttpServletResponse response, int code, String message) throws IOException {
		// Code and message are escaped before going into markup, so 400: a<b is shown as text via
		// 400: a&lt;b.
		String text = escape(code + ": " + message);
		Response.write(request, response, "text/html; charset=UTF-8",
				"<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>Error</title></head><body><h1>Error</h1><p>" + text + "</p></body></html>\n");
	}

	private static String escape(String text) {
		// & is replaced first; replacing it later would turn the & of every earlier entity into
		// &amp;.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
