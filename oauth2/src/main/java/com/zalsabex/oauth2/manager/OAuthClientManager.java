/*
 * A thin lookup over OAuthClientService that fetches a registered client by its public client id
 * or by its row id passed as a string.
 */
package com.zalsabex.oauth2.manager;

import com.zalsabex.oauth2.domain.OAuthClient;
import com.zalsabex.oauth2.service.OAuthClientService;

public class OAuthClientManager {
	private OAuthClientService service = new OAuthClientService();

	public OAuthClient getByClientId(String clientId) {
		return service.getByClientId(clientId);
	}

	public OAuthClient getById(String id) {
		return service.getById(id);
	}
}
