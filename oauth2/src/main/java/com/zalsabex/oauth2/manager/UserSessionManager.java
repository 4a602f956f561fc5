package com.zalsabex.oauth2.manager;

import com.zalsabex.oauth2.domain.UserSession;
import com.zalsabex.oauth2.service.UserSessionService;

public class UserSessionManager {
	private UserSessionService service = new UserSessionService();

	/** The session while it is unexpired, else null. */
	public UserSession getById(String id) {
		return service.getById(id);
	}

	/**
	 * Returns the count from service.delete; ServerLogoutServlet does not read it.
	 */
	public int delete(String id) {
		return service.delete(id);
	}
}
