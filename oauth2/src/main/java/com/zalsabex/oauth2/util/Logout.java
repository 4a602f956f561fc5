package com.zalsabex.oauth2.util;

import com.zalsabex.oauth2.domain.OAuthClient;
import com.zalsabex.oauth2.manager.LoginClientManager;
import com.zalsabex.oauth2.worker.LogoutWorker;
import com.zalsabex.thread.ThreadPool;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <b>function:</b>
 * <ul>
 * <li>Logout</li>
 * </ul>
 */
public class Logout {

	private static final Logger logger = LoggerFactory.getLogger(Logout.class);

	/**
	 * ThreadPool
	 */
	private static final ThreadPoolExecutor threadPool = ThreadPool.create("oauth2-pool", 5, 100, 10000L, 10000);

	/**
	 * Logout
	 * @param userId        userId
	 * @param sessionId     sessionId
	 */
	public static void execute(Long userId, String sessionId) {
		List<OAuthClient> clients = LoginClientManager.getLoginClients(userId, sessionId);
		Logout.execute(userId, sessionId, clients);
	}

	/**
	 * Logout
	 * @param userId        userId
	 * @param sessionId     sessionId
	 * @param clients       OAuthClient List
	 */
	public static void execute(Long userId, String sessionId, List<OAuthClient> clients) {
		for (OAuthClient client : clients) {
			String logoutUrl = client.getLogoutUrl();
			if (StringUtil.notBlank(logoutUrl)) {
				if (logoutUrl.startsWith("http://") || logoutUrl.startsWith("https://")) {
					Logout.execute(userId, sessionId, client);
				}
			}
		}
	}

	/**
	 * Logout
	 * @param userId        userId
	 * @param sessionId     sessionId
	 * @param client        Client
	 */
	public static void execute(Long userId, String sessionId, OAuthClient client) {
		logger.debug("logout1 userId: {}, sessionId: {}, {}", userId, sessionId, client.getLogoutUrl());
		// The worker runs on the shared pool, so this returns before the client is reached and the
		// caller never sees worker failures.
		threadPool.execute(new LogoutWorker(userId, sessionId, client));
	}
}
