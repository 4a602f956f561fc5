/*
 * Describes a registered client as read by OAuthClientManager: its public id and secret, the
 * domain its redirects must stay within, where to notify it on logout, and whether it is trusted.
 */
package com.zalsabex.oauth2.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * A registered client: a row of oauth_client.
 */
public class OAuthClient implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long id;
	private String clientId;
	private String clientName;
	private String description;
	/**
	 * Used both as a plain client_secret credential and as the HMAC key for SHASign signatures.
	 * The test refuses requests signed with any other key.
	 */
	private String clientSecret;
	private String clientDomain;
	/**
	 * Called with signed parameters, including sessionId, when a session signed in to this client
	 * logs out.
	 */
	private String logoutUrl;
	/**
	 * An integer flag. In the test, 1 gives userinfo the full grant list and 0 only nickName and
	 * userAvatar.
	 */
	private Integer trusted;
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
	public String getClientName() {
		return clientName;
	}
	public void setClientName(String clientName) {
		this.clientName = clientName;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getClientSecret() {
		return clientSecret;
	}
	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}
	public String getClientDomain() {
		return clientDomain;
	}
	public void setClientDomain(String clientDomain) {
		this.clientDomain = clientDomain;
	}
	public String getLogoutUrl() {
		return logoutUrl;
	}
	public void setLogoutUrl(String logoutUrl) {
		this.logoutUrl = logoutUrl;
	}
	public Integer getTrusted() {
		return trusted;
	}
	public void setTrusted(Integer trusted) {
		this.trusted = trusted;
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
