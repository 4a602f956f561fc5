package com.zalsabex.oauth2.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalsabex.oauth2.domain.enums.ErrorEnum;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <b>function:</b>
 * <ul>
 * <li>AJAX Callback</li>
 * </ul>
 */
public class Ajax {

	/**
	 * Used only by stringify, to log serialization failures.
	 */
	private static final Logger logger = LoggerFactory.getLogger(Ajax.class);

	/**
	 * Allowed JSONP callback names
	 */
	private static final Pattern CALLBACK_PATTERN = Pattern.compile("[A-Za-z_$][A-Za-z0-9_$.]*");

	/**
	 * ObjectMapper
	 */
	private static ObjectMapper mapper = new ObjectMapper();

	static {

		// Set JSON format features
		// 1. allow the use of single quotes
		// ({'html': '<div id=\'aaa\'>aaa</div>' })
		mapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);

		// 2. CheckJSON's field names should be in quotation marks.
		// ({id: 'a001' }, incorrect usage)
		mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, false);

		// 3. Ignore the undefined field.
		// ({id: undefined, id2: null, id3: 'a001' })
		mapper.configure(JsonParser.Feature.IGNORE_UNDEFINED, true);

		// 4. Allow to add notes
		// ({/* Note */ id: 'a001' })
		mapper.configure(JsonParser.Feature.ALLOW_COMMENTS, true);

		// 5. Allow to add YAML format comments
		// ({# Note
		// id: 'a001' })
		mapper.configure(JsonParser.Feature.ALLOW_YAML_COMMENTS, true);

		// 6. Ignore unknown attributes
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

		// 7. Exclude null value fields
		mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
	}

	/**
	 * An object into a JSON string
	 * @param object object
	 * @return String
	 */
	public static String stringify(Object object) {
		// Null becomes an empty string, not "null". callback and write test for null first and
		// never pass it here.
		if (object != null) {
			try {
				return mapper.writeValueAsString(object);
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
				// Serialization failures reach callers unchecked, as IllegalStateException rather
				// than IOException.
				throw new IllegalStateException(e);
			}
		}
		return "";
	}

	/**
	 * Display message
	 * @param request        HttpServletRequest
	 * @param response       HttpServletResponse
	 * @param message        message
	 * @throws IOException   IO Exception
	 */
	public static <T>void message(HttpServletRequest request, HttpServletResponse response, T message) throws IOException {
		// A null message is sent as "success"; any other message is sent as its toString. Both
		// carry code 200 and no value.
		if (message == null) {
			Ajax.callback(request, response, getResult(200, "success", null));
		} else {
			Ajax.callback(request, response, getResult(200, message.toString(), null));
		}
	}

	/**
	 * Success callback
	 * @param request        HttpServletRequest
	 * @param response       HttpServletResponse
	 * @param value          value
	 * @throws IOException   IO Exception
	 */
	public static <T>void success(HttpServletRequest request, HttpServletResponse response, T value) throws IOException {
		Ajax.callback(request, response, getResult(200, "success", value));
	}

	/**
	 * Access denied
	 * @param request        HttpServletRequest
	 * @param response       HttpServletResponse
	 * @throws IOException   IO Exception
	 */
	public static void denied(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Ajax.callback(request, response, getResult(403, "Access Denied", null));
	}

	/**
	 * Access Denied
	 * @param request         HttpServletRequest
	 * @param response        HttpServletResponse
	 * @param message         message
	 * @throws IOException    IO Exception
	 */
	public static void denied(HttpServletRequest request, HttpServletResponse response, String message) throws IOException {
		Ajax.callback(request, response, getResult(403, message, null));
	}

	/**
	 * Error
	 * @param request        HttpServletRequest
	 * @param response       HttpServletResponse
	 * @param message        message
	 * @throws IOException   IO Exception
	 */
	public static void error(HttpServletRequest request, HttpServletResponse response, String message) throws IOException {
		Ajax.callback(request, response, getResult(500, message, null));
	}

	/**
	 * Error
	 * @param request        HttpServletRequest
	 * @param response       HttpServletResponse
	 * @param error          Error
	 * @throws IOException   IO Exception
	 */
	public static void error(HttpServletRequest request, HttpServletResponse response, ErrorEnum error) throws IOException {
		// The enum code is sent as the body's code field, so codes like 1001 never become HTTP
		// statuses.
		Ajax.callback(request, response, getResult(error.getCode(), error.getMessage(), null));
	}

	/**
	 * Error
	 * @param request        HttpServletRequest
	 * @param response       HttpServletResponse
	 * @param httpStatus     Status Code
	 * @param message        message
	 * @throws IOException   IO Exception
	 */
	public static void error(HttpServletRequest request, HttpServletResponse response, int httpStatus, String message) throws IOException {
		// Despite its name, httpStatus only fills the body's code field; Response.write leaves the
		// HTTP status as it is.
		Ajax.callback(request, response, getResult(httpStatus, message, null));
	}

	/**
	 * Response Callback
	 * @param request        HttpServletRequest
	 * @param response       HttpServletResponse
	 * @param value          value
	 * @throws IOException   IO Exception
	 */
	public static void callback(HttpServletRequest request, HttpServletResponse response, Object value) throws IOException {
		// The callback name comes from the "callback" request parameter. When it is absent, the
		// answer is plain JSON.
		Ajax.callback(request, response, request.getParameter("callback"), value);
	}

	/**
	 * Response Callback
	 * @param request        HttpServletRequest
	 * @param response       HttpServletResponse
	 * @param callback       Callback Function Name
	 * @param value          value
	 * @throws IOException   IO Exception
	 */
	public static void callback(HttpServletRequest request, HttpServletResponse response, String callback, Object value) throws IOException {
		// Only names matching CALLBACK_PATTERN, such as "cb" or "app.done", are echoed into the
		// script. A name with parentheses, spaces or quotes fails the match, and the value is sent
		// as bare JSON instead.
		if (callback != null && CALLBACK_PATTERN.matcher(callback).matches()) {
			StringBuilder buffer = new StringBuilder();
			buffer.append(callback);
			buffer.append("(");
			if (value != null) {
				buffer.append(Ajax.stringify(value));
			} else {
				// A null value still calls the function, as cb(null);.
				buffer.append("null");
			}
			buffer.append(");");
			Response.write(request, response, "text/javascript; charset=UTF-8", buffer.toString());
		} else {
			if (value != null) {
				// Bare JSON still goes out as text/javascript.
				Response.write(request, response, "text/javascript; charset=UTF-8", Ajax.stringify(value));
			} else {
				// With neither a callback nor a value, the body is void(0), not null.
				Response.write(request, response, "text/javascript; charset=UTF-8", "void(0)");
			}
		}
	}

	/**
	 * Response
	 * @param request        HttpServletRequest
	 * @param response       HttpServletResponse
	 * @param value          value
	 * @throws IOException   IO Exception
	 */
	public static void write(HttpServletRequest request, HttpServletResponse response, Object value) throws IOException {
		// Ignores any callback parameter, so the body is always bare JSON. Null is written as null
		// rather than void(0).
		if (value != null) {
			Response.write(request, response, "text/javascript; charset=UTF-8", Ajax.stringify(value));
		} else {
			Response.write(request, response, "text/javascript; charset=UTF-8", "null");
		}
	}

	/**
	 * Get Result
	 * @param code       Status Code
	 * @param message    Return Message
	 * @param value      Return value
	 * @return Map
	 */
	private static Map<String, Object> getResult(int code, String message, Object value) {
		// A HashMap, so the key order in the JSON is not fixed.
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("code", code);
		data.put("message", message);
		// The value key is left out entirely when there is no value.
		if (value != null) {
			data.put("value", value);
		}
		return data;
	}
}
