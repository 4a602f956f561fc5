/*
 * Handles a server-side logout request: it requires non-blank clientId and sessionId parameters,
 * loads the client, and lets OAuth.verify check the request against that client before any session
 * is touched. Each failed check writes an Ajax error and returns at once, so later steps run only
 * for a verified client. If a session with the given id exists, it is deleted, Logout.execute is
 * called with its user and session ids, and the response carries true. An unknown session id
 * yields a success response carrying false rather than an error.
 */
package com.zalsabex.oauth2.web.servlet;

import com.zalsabex.oauth2.domain.OAuthClient;
import com.zalsabex.oauth2.domain.UserSession;
import com.zalsabex.oauth2.domain.enums.ErrorEnum;
import com.zalsabex.oauth2.manager.OAuthClientManager;
import com.zalsabex.oauth2.manager.UserSessionManager;
import com.zalsabex.oauth2.util.Ajax;
import com.zalsabex.oauth2.util.Logout;
import com.zalsabex.oauth2.util.OAuth;
import com.zalsabex.oauth2.util.StringUtil;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <Pre>
 * 退出登录
 * </Pre>
 */
public class ServerLogoutServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory.getLogger(ServerLogoutServlet.class);

	@Override
	public void init(ServletConfig servletConfig) throws ServletException {
		super.init(servletConfig);
	}

	/**
	 * Overriding service sends requests of every HTTP method straight to logout, instead of the
	 * usual doGet/doPost dispatch.
	 */
	public void service(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		this.logout(request, response);
	}

	public void logout(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		String clientId = request.getParameter("clientId");
		String sessionId = request.getParameter("sessionId");

		if (StringUtil.isBlank(clientId)) {
			logger.error("error_illegal_argument: {}, clientId", clientId);
			Ajax.error(request, response, ErrorEnum.ILLEGAL_ARGUMENT.getCode(), "IllegalArgument: clientId");
			return;
		}
		
		if (StringUtil.isBlank(sessionId)) {
			logger.error("error_illegal_argument: {}, sessionId", clientId);
			Ajax.error(request, response, ErrorEnum.ILLEGAL_ARGUMENT.getCode(), "IllegalArgument: sessionId");
			return;
		}
		
		OAuthClient client = new OAuthClientManager().getById(clientId);
		if (client == null) {
			logger.error("invalid_client_4: {}", clientId);
			Ajax.error(request, response, ErrorEnum.INVALID_CLIENT);
			return;
		}
		
		// A non-null ErrorEnum means the request failed the check against this client and is
		// written back unchanged; null means it passed.
		ErrorEnum error = OAuth.verify(request, client);
		if (error != null) {
			logger.error("verify_error_2: {}, {}, {}", clientId, error.getCode(), error.getMessage());
			Ajax.error(request, response, error);
			return;
		}

		UserSessionManager userSessionManager = new UserSessionManager();
		UserSession userSession = userSessionManager.getById(sessionId);
		if (userSession != null) {
			logger.debug("server_logout_{}, true", sessionId);

			// The session object was loaded before deletion, so its userId and id are still
			// available for the broadcast below.
			userSessionManager.delete(sessionId);

			// 向客户端广播退出登录消息
			Logout.execute(userSession.getUserId(), userSession.getId());

			Ajax.success(request, response, Boolean.TRUE);
		} else {
			// A missing session is not treated as an error, so repeating the same logout is
			// answered with false instead of a failure.
			logger.debug("server_logout_{}, false", sessionId);
			Ajax.success(request, response, Boolean.FALSE);
		}
	}
}
