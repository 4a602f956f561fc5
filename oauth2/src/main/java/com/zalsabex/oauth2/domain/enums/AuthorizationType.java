/*
 * Maps each token type to its wire text; BEARER is sent as bearer in token_type.
 */
package com.zalsabex.oauth2.domain.enums;

public enum AuthorizationType {
	BEARER("bearer");

	private final String code;

	private AuthorizationType(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
