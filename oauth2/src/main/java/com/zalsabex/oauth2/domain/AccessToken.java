/*
 * Holds one access token record as a mutable bean. AccessTokenManager fills it, persists it
 * through AccessTokenService, and later reads it back to check expiry. The token strings and the
 * expiry are the only fields that change after creation, because refresh rewrites them on the same
 * row.
 */
package com.zalsabex.oauth2.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * An access token: a row of oauth_access_token; expires is in epoch seconds.
 */
public class AccessToken implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long id;
	private String clientId;
	private Long userId;
	private String sessionId;
	/**
	 * The bearer string clients present. renew in AccessTokenManager replaces it with a new
	 * ID.uuid() value on every generate and refresh, so an earlier string stops verifying.
	 */
	private String accessToken;
	private String refreshToken;
	private String tokenType;
	/**
	 * An absolute second, not a duration. When it is null, AccessTokenManager.verify rejects the
	 * token outright.
	 */
	private Long expires;
	/**
	 * Copied unchanged from the authorize request; the test's token response echoes it as read.
	 */
	private String scope;
	private Date createTime;
	private Date updateTime;

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getClientId() {
		return clientId;
	}
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	public Long getUserId() {
		return userId;
	}
	public void setUserId(Long userId) {
		this.userId = userId;
	}
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public String getAccessToken() {
		return accessToken;
	}
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	public String getRefreshToken() {
		return refreshToken;
	}
	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}
	public String getTokenType() {
		return tokenType;
	}
	public void setTokenType(String tokenType) {
		this.tokenType = tokenType;
	}
	public Long getExpires() {
		return expires;
	}
	public void setExpires(Long expires) {
		this.expires = expires;
	}
	public String getScope() {
		return scope;
	}
	public void setScope(String scope) {
		this.scope = scope;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public Date getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
}
