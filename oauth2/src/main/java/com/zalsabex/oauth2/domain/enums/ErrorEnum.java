/*
 * Pairs each failure with a numeric code. 400 and 500 follow HTTP status values, while 1001 to
 * 1007 are service-specific and reach callers as the code field of JSON replies.
 */
package com.zalsabex.oauth2.domain.enums;

/**
 * The errors the servlets answer with: a code and a message.
 */
public enum ErrorEnum {
	ILLEGAL_ARGUMENT(400, "Illegal argument"),
	SYSTEM_ERROR(500, "System error"),
	INVALID_CLIENT(1001, "Invalid client"),
	INVALID_DOMAIN(1002, "Invalid redirect domain"),
	INVALID_SECRET(1003, "Invalid client secret"),
	INVALID_SIGN(1004, "Invalid sign"),
	INVALID_AUTH_CODE(1005, "Invalid authorization code"),
	INVALID_ACCESS_TOKEN(1006, "Invalid access token"),
	INVALID_USER(1007, "Invalid user");

	private final int code;
	private final String message;

	private ErrorEnum(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
