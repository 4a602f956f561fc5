/*
 * Returns profile data for the holder of an access token. The token from the access_token
 * parameter is verified, its client is looked up by client id, and the client's trusted flag
 * decides which fields are granted. The user, session and client are then saved through
 * LoginClientManager before the profile is fetched from the userInfoManager bean. The profile map
 * gets the token's sessionId added and is written as the response. A missing token, client or user
 * each ends with its own Ajax error.
 */
package com.zalsabex.oauth2.web.servlet;

import com.zalsabex.oauth2.ServiceFactory;
import com.zalsabex.oauth2.authd.UserInfoManager;
import com.zalsabex.oauth2.domain.AccessToken;
import com.zalsabex.oauth2.domain.OAuthClient;
import com.zalsabex.oauth2.domain.enums.ErrorEnum;
import com.zalsabex.oauth2.manager.AccessTokenManager;
import com.zalsabex.oauth2.manager.LoginClientManager;
import com.zalsabex.oauth2.manager.OAuthClientManager;
import com.zalsabex.oauth2.util.Ajax;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <Pre>
 * 获取用户信息
 * </Pre>
 */
public class UserInfoServlet extends HttpServlet {
	
	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory.getLogger(UserInfoServlet.class);

	@Override
	public void init(ServletConfig servletConfig) throws ServletException {
		super.init(servletConfig);
	}

	public void service(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		String accessToken = request.getParameter("access_token");
		// Only the arrival is logged, not the token value.
		logger.debug("accessToken received");
		AccessTokenManager accessTokenManager = new AccessTokenManager();
		AccessToken token = accessTokenManager.verify(accessToken);
		if (token == null) {
			Ajax.error(request, response, ErrorEnum.INVALID_ACCESS_TOKEN);
			return;
		}
		OAuthClientManager clientManager = new OAuthClientManager();
		OAuthClient client = clientManager.getByClientId(token.getClientId());
		if (client == null) {
			logger.error("invalid_client_3: {}", token.getClientId());
			Ajax.error(request, response, ErrorEnum.INVALID_CLIENT);
			return;
		}
		Long userId = token.getUserId();
		String sessionId = token.getSessionId();
		// 是否授权信任应用
		boolean trustedClient = Integer.valueOf(1).equals(client.getTrusted());
		// Only a trusted value equal to 1 counts as trusted; null, 0 or any other number gives the
		// reduced grants of nickName and userAvatar. The context map passes both the flag and the
		// comma-separated grants string to getUserInfo.
		Map<String, Object> context = new HashMap<String, Object>();
		context.put("trustedClient", trustedClient);
		if (trustedClient) {
			context.put("grants", "openid, userName, nickName, userMail, userAvatar");
		} else {
			context.put("grants", "nickName, userAvatar");
		}
		
		// 保存登录账号应用
		LoginClientManager loginClientManager = new LoginClientManager();
		// This save runs before the user lookup, so the login record is written even when
		// getUserInfo returns null and the request ends with INVALID_USER.
		loginClientManager.save(token.getUserId(), token.getSessionId(), token.getClientId());

		UserInfoManager userInfoManager = ServiceFactory.getBean("userInfoManager", UserInfoManager.class);
		Map<String, Object> userInfo = userInfoManager.getUserInfo(userId, context);
		if (userInfo == null) {
			Ajax.error(request, response, ErrorEnum.INVALID_USER);
			return;
		}
		// The session id comes from the token, not the request, and replaces any sessionId key the
		// profile map already held.
		userInfo.put("sessionId", sessionId);
		Ajax.write(request, response, userInfo);
	}
}
