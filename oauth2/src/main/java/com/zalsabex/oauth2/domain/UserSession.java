/*
 * Describes a user's sign-in session, keyed by a string id. Access tokens, authorization codes and
 * login-client rows refer to it by that id as their sessionId. UserSessionManager reads it by id
 * and deletes it on logout.
 */
package com.zalsabex.oauth2.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * A user's sign-in session: a row of oauth_user_session; the signature is not stored.
 */
public class UserSession implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The session key. The test's session manager reads it from the sid cookie value.
	 */
	private String id;
	private Long appId;
	/**
	 * Carries through to issued tokens; in the test, the session's user 42 comes back as the
	 * token's openid and as the userinfo id.
	 */
	private Long userId;
	private String userName;
	private String nickName;
	private String clientId;
	private String remoteIp;
	private Date lastAccessTime;
	/**
	 * A Date, unlike AccessToken's epoch-second expires. The test seeds it an hour ahead so the
	 * session stays live.
	 */
	private Date expires;
	private Date createTime;
	private Date updateTime;
	private String signature;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public Long getAppId() {
		return appId;
	}
	public void setAppId(Long appId) {
		this.appId = appId;
	}
	public Long getUserId() {
		return userId;
	}
	public void setUserId(Long userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getClientId() {
		return clientId;
	}
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	public String getRemoteIp() {
		return remoteIp;
	}
	public void setRemoteIp(String remoteIp) {
		this.remoteIp = remoteIp;
	}
	public Date getLastAccessTime() {
		return lastAccessTime;
	}
	public void setLastAccessTime(Date lastAccessTime) {
		this.lastAccessTime = lastAccessTime;
	}
	public Date getExpires() {
		return expires;
	}
	public void setExpires(Date expires) {
		this.expires = expires;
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
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
}
