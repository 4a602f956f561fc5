/*
 * Keeps the per-session list of signed-in clients. save checks for an existing row with the same
 * user, session and client before creating one, and getLoginClients reads the list back as
 * OAuthClient objects.
 */
package com.zalsabex.oauth2.manager;

import com.zalsabex.oauth2.domain.LoginClient;
import com.zalsabex.oauth2.domain.OAuthClient;
import com.zalsabex.oauth2.service.LoginClientService;

import java.util.Date;
import java.util.List;

public class LoginClientManager {
	private LoginClientService service = new LoginClientService();

	/** Records that the session signed in to the client, once. */
	public void save(Long userId, String sessionId, String clientId) {
		if (service.getByUniqueKey(userId, sessionId, clientId) == null) {
			Date now = new Date();
			LoginClient client = new LoginClient();
			client.setUserId(userId);
			client.setSessionId(sessionId);
			client.setClientId(clientId);
			client.setCreateTime(now);
			client.setUpdateTime(now);
			service.create(client);
		}
	}

	/** The clients the session signed in to. */
	public static List<OAuthClient> getLoginClients(Long userId, String sessionId) {
		// Being static, it builds its own service instead of using the instance field.
		return new LoginClientService().getListByUserId(userId, sessionId);
	}
}
