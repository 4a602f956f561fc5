/*
 * Writes a whole text body with UTF-8 encoding and the given content type.
 */
package com.zalsabex.oauth2.util;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Response {
	/** Writes the text as the whole response body. */
	public static void write(HttpServletRequest request, HttpServletResponse response, String contentType, String text) throws IOException {
		// Encoding and content type are set before getWriter, because the writer's charset is
		// fixed once it is obtained.
		response.setCharacterEncoding("UTF-8");
		response.setContentType(contentType);
		PrintWriter out = response.getWriter();
		out.write(text);
		out.flush();
	}
}
