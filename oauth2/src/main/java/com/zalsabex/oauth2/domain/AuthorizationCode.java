/*
 * Carries one authorization code issued to a client for a user's session. AuthorizationCodeManager
 * fills it, stores it through AuthorizationCodeService, then looks it up and deletes it when the
 * code is exchanged.
 */
package com.zalsabex.oauth2.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * An authorization code: a row of oauth_authorization_code.
 */
public class AuthorizationCode implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long id;
	private String clientId;
	private Long userId;
	private String sessionId;
	/**
	 * The one-time string sent back by the client; lookup and deletion in AuthorizationCodeManager
	 * both key on it.
	 */
	private String authorizationCode;
	/**
	 * The five-minute age check measures from this value, so it must be set when the code is
	 * issued.
	 */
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
	public String getAuthorizationCode() {
		return authorizationCode;
	}
	public void setAuthorizationCode(String authorizationCode) {
		this.authorizationCode = authorizationCode;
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
