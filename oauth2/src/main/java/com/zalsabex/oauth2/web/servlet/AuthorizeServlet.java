/*
 * Starts the authorization-code flow. Query parameters are checked first, and each bad one is
 * shown through Message.error with the ILLEGAL_ARGUMENT code. The client lookup and the
 * redirect_uri domain check answer with Ajax JSON errors instead. A user without a session is
 * handed to the session manager's login, which points back at this request. A logged-in user gets
 * a code bound to client, user and session, appended to redirect_uri; the client later trades it
 * at AccessTokenServlet.
 */
package com.zalsabex.oauth2.web.servlet;

import com.zalsabex.oauth2.ServiceFactory;
import com.zalsabex.oauth2.authd.SessionManager;
import com.zalsabex.oauth2.domain.AuthorizationCode;
import com.zalsabex.oauth2.domain.OAuthClient;
import com.zalsabex.oauth2.domain.UserSession;
import com.zalsabex.oauth2.domain.enums.ErrorEnum;
import com.zalsabex.oauth2.manager.AuthorizationCodeManager;
import com.zalsabex.oauth2.manager.OAuthClientManager;
import com.zalsabex.oauth2.util.Ajax;
import com.zalsabex.oauth2.util.Message;
import com.zalsabex.oauth2.util.OAuth;
import com.zalsabex.oauth2.util.Request;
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
 * <b>function:</b>
 * <ul>
 * <li>OAuth Authorize Servlet</li>
 * </ul>
 */
public class AuthorizeServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory.getLogger(AuthorizeServlet.class);

	@Override
	public void init(ServletConfig servletConfig) throws ServletException {
		super.init(servletConfig);
	}

	@Override
	public void service(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

		String clientId = request.getParameter("client_id");
		String responseType = request.getParameter("response_type");
		String redirectUri = request.getParameter("redirect_uri");
		String scope = request.getParameter("scope");

		logger.debug("clientId: {}, responseType: {}, redirectUri: {}, scope: {}",
				clientId, responseType, redirectUri, scope);

		// Only null is rejected here; an empty client_id goes on to the client lookup.
		if (clientId == null) {

			logger.error("error_illegal_argument: {}, clientId", clientId);

			Message.error(request, response, ErrorEnum.ILLEGAL_ARGUMENT.getCode(),
					"IllegalArgument: client_id");
			return;
		}
		
		if (StringUtil.isBlank(redirectUri)) {

			logger.error("error_illegal_argument: {}, redirectUri", clientId);

			Message.error(request, response, ErrorEnum.ILLEGAL_ARGUMENT.getCode(),
					"IllegalArgument: redirect_uri");
			return;
		}

		// Only the code response type is accepted; a missing parameter also fails, since
		// "code".equals(null) is false.
		if (!"code".equals(responseType)) {

			logger.error("error_illegal_argument: {}, responseType", clientId);

			Message.error(request, response, ErrorEnum.ILLEGAL_ARGUMENT.getCode(),
					"IllegalArgument: response_type");
			return;
		}
		
		if (StringUtil.isBlank(scope)) {

			logger.error("error_illegal_argument: {}, scope", clientId);

			Message.error(request, response, ErrorEnum.ILLEGAL_ARGUMENT.getCode(),
					"IllegalArgument: scope");
			return;
		}

		// OAuth Client
		OAuthClientManager clientManager = new OAuthClientManager();

		OAuthClient client = clientManager.getByClientId(clientId);
		if (client == null) {

			logger.error("invalid_client_1: {}", clientId);

			Ajax.error(request, response, ErrorEnum.INVALID_CLIENT);
			return;
		}

		if (!OAuth.isSameDomain(redirectUri, client.getClientDomain())) {

			logger.error("invalid_domain_1: {}", clientId);

			Ajax.error(request, response, ErrorEnum.INVALID_DOMAIN);
			return;
		}

		// Session Manager
		SessionManager sessionManager = ServiceFactory.getBean("sessionManager", SessionManager.class);
		
		// Get User Session
		UserSession session = sessionManager.getSession(request, response);
		if (session == null) {

			// Access request URL
			String callbackURL = Request.getRequestURL(request);

			// Contains a redirect page, this page is to call back OAuth page
			sessionManager.login(request, response, callbackURL);
			
			// No code is issued on this pass; the user comes back to this URL after login.
			return;
		}

		// Get User ID
		Long userId = session.getUserId();

		AuthorizationCodeManager authorizationCodeManager = new AuthorizationCodeManager();

		// Generate Authorization Code
		AuthorizationCode authorizationCode = authorizationCodeManager.generate(clientId, userId, session.getId());

		String callbackURL = OAuth.getAuthCallbackURL(redirectUri, authorizationCode.getAuthorizationCode());

		response.sendRedirect(callbackURL);
	}
}
