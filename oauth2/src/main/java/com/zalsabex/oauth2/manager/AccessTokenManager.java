/*
 * Issues, looks up, verifies and refreshes access tokens. generate and refresh both pass through
 * renew, which sets new token strings and an expiry, before the token is created or updated
 * through one AccessTokenService. Verification compares expires against the current epoch second,
 * so a token stops being valid once that second is reached.
 */
package com.zalsabex.oauth2.manager;

import com.zalsabex.oauth2.domain.AccessToken;
import com.zalsabex.oauth2.domain.Constants;
import com.zalsabex.oauth2.service.AccessTokenService;
import com.zalsabex.oauth2.util.ID;

import java.util.Date;

public class AccessTokenManager {
	private AccessTokenService service = new AccessTokenService();

	public AccessToken generate(String clientId, Long userId, String sessionId, String tokenType, String scope) {
		AccessToken token = new AccessToken();
		token.setClientId(clientId);
		token.setUserId(userId);
		token.setSessionId(sessionId);
		token.setTokenType(tokenType);
		token.setScope(scope);
		token.setCreateTime(new Date());
		// renew must run before create so the stored row already has its token strings and expiry.
		renew(token);
		service.create(token);
		return token;
	}

	public AccessToken getByAccessToken(String accessToken) {
		return service.getByAccessToken(accessToken);
	}

	/** Whether the token is known and unexpired. */
	public boolean verify(AccessToken token) {
		// Milliseconds are divided by 1000 to match expires; a token whose expires equals the
		// current second already fails.
		return token != null && token.getExpires() != null && token.getExpires() > System.currentTimeMillis() / 1000L;
	}

	/** The token when it is known and unexpired, else null. */
	public AccessToken verify(String accessToken) {
		AccessToken token = getByAccessToken(accessToken);
		return verify(token) ? token : null;
	}

	/** Gives the token new token strings and a new expiry. */
	public AccessToken refresh(AccessToken token) {
		renew(token);
		service.update(token);
		return token;
	}

	private void renew(AccessToken token) {
		token.setAccessToken(ID.uuid());
		token.setRefreshToken(ID.uuid());
		// Example: at second 1,700,000,000 the token expires at 1,700,007,200.
		token.setExpires(System.currentTimeMillis() / 1000L + Constants.ACCESS_TOKEN_EXPIRES);
		token.setUpdateTime(new Date());
	}
}
