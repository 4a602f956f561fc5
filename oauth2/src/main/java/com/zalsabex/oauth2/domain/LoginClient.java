/*
 * LoginClientManager.save writes one of these only when no row with the same user id, session id
 * and client id exists. Those three values together therefore act as its key.
 */
package com.zalsabex.oauth2.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * A client a user session has signed in to: a row of oauth_login_client.
 */
public class LoginClient implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long id;
	private Long userId;
	/**
	 * Lets the signed-in clients be listed per session rather than per user.
	 */
	private String sessionId;
	private String clientId;
	private Date createTime;
	private Date updateTime;

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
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
	public String getClientId() {
		return clientId;
	}
	public void setClientId(String clientId) {
		this.clientId = clientId;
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
