/*
 * Notifies one client that a session has ended by sending a signed GET request to that client's
 * logout URL. run puts the sessionId and a timestamp in seconds into a map and signs the map with
 * the client secret via SHASign. It then adds the signature as sign and encodes all three into the
 * query string. Any exception is logged and swallowed, so a failing client does not propagate out
 * of run. The response body is only logged.
 */
package com.zalsabex.oauth2.worker;

import com.zalsabex.oauth2.domain.OAuthClient;
import com.zalsabex.oauth2.util.SHASign;
import com.zalsabex.util.Http;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * 登出工作任务
 * </p>
 */
public class LogoutWorker implements Runnable {

	private static final Logger logger = LoggerFactory.getLogger(LogoutWorker.class);

	/**
	 * userId appears only in the debug log; it is not sent to the client.
	 */
	private Long userId;
	
	private String sessionId;

	private OAuthClient client;

	/**
	 * <p>
	 * 构造函数
	 * </p>
	 */
	public LogoutWorker(Long userId, String sessionId, OAuthClient client) {
		this.client = client;
		this.userId = userId;
		this.sessionId = sessionId;
	}

	@Override
	public void run() {
		try {
			String address = client.getLogoutUrl();
			String clientSecret = client.getClientSecret();

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("sessionId", sessionId);
			// Integer division truncates milliseconds to whole seconds, e.g. 12999 ms becomes 12.
			params.put("timestamp", System.currentTimeMillis() / 1000L);

			String sign = SHASign.sign(params, clientSecret);
			// sign is added after signing, so the signature covers only sessionId and timestamp.
			params.put("sign", sign);

			String url = Http.getURL(address, params, "UTF-8");
			logger.debug("logout2 userId: {}, sessionId: {}, {}", userId, sessionId, url);

			String result = Http.get(url);
			logger.debug("logout3, {}, {}", url, result);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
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

	public OAuthClient getClient() {
		return client;
	}

	public void setClient(OAuthClient client) {
		this.client = client;
	}
}
