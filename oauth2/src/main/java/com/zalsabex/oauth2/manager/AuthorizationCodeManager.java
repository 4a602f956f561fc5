package com.zalsabex.oauth2.manager;

import com.zalsabex.oauth2.domain.AuthorizationCode;
import com.zalsabex.oauth2.service.AuthorizationCodeService;
import com.zalsabex.oauth2.util.ID;

import java.util.Date;

public class AuthorizationCodeManager {
	/** A code lives five minutes, as AuthorizationCodeDao.clear counts it. */
	private static final long EXPIRES = 5 * 60 * 1000L;

	private AuthorizationCodeService service = new AuthorizationCodeService();

	public AuthorizationCode generate(String clientId, Long userId, String sessionId) {
		Date now = new Date();
		AuthorizationCode code = new AuthorizationCode();
		code.setClientId(clientId);
		code.setUserId(userId);
		code.setSessionId(sessionId);
		code.setAuthorizationCode(ID.uuid());
		code.setCreateTime(now);
		code.setUpdateTime(now);
		service.create(code);
		return code;
	}

	/**
	 * The code when it exists, belongs to the client and is younger than five minutes; else null.
	 * A code is used up by the first call that finds it.
	 */
	public AuthorizationCode verify(String clientId, String authCode) {
		AuthorizationCode code = service.getByAuthCode(authCode);
		// The code is deleted before the client and age checks, so it is spent even when they
		// fail. A delete count below 1 means another call removed it first.
		if (code == null || service.delete(authCode) < 1) {
			return null;
		}
		// Counted in milliseconds: a code made at t fails once now passes t + 300000.
		if (!code.getClientId().equals(clientId) || code.getCreateTime().getTime() < System.currentTimeMillis() - EXPIRES) {
			return null;
		}
		return code;
	}
}
