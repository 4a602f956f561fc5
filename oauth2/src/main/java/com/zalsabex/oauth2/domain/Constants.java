package com.zalsabex.oauth2.domain;

/**
 * Holds only static values; 7200 seconds is two hours.
 */
public class Constants {
	/** Lifetime of an access token, in seconds. */
	public static final int ACCESS_TOKEN_EXPIRES = 7200;
}
