/*
 * Issues and refreshes OAuth access tokens as JSON. service picks the handler by URI suffix. Both
 * handlers load the client by client_id and authenticate it with OAuth.verify, which accepts a
 * sign within 300 seconds of timestamp or else a client_secret. Any failure stops the handler with
 * an Ajax.error JSON message. get trades an authorization code, which AuthorizeServlet bound to a
 * user and session, for a new bearer token; refresh replaces a token this client already holds;
 * both answer with the same field map from getResult.
 */
package com.zalsabex.oauth2.web.servlet;

import com.zalsabex.oauth2.domain.AccessToken;
import com.zalsabex.oauth2.domain.AuthorizationCode;
import com.zalsabex.oauth2.domain.Constants;
import com.zalsabex.oauth2.domain.OAuthClient;
import com.zalsabex.oauth2.domain.enums.AuthorizationType;
import com.zalsabex.oauth2.domain.enums.ErrorEnum;
import com.zalsabex.oauth2.manager.AccessTokenManager;
import com.zalsabex.oauth2.manager.AuthorizationCodeManager;
import com.zalsabex.oauth2.manager.OAuthClientManager;
import com.zalsabex.oauth2.util.Ajax;
import com.zalsabex.oauth2.util.OAuth;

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
 * <b>function:</b>
 * <ul>
 * <li/>OAuth AccessToken Servlet
 * <li/>get access token | scope=read
 * <li/>refresh access token
 * </ul>
 */
public class AccessTokenServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory.getLogger(AccessTokenServlet.class);

	@Override
	public void init(ServletConfig servletConfig) throws ServletException {
		super.init(servletConfig);
	}

	@Override
	public void service(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

		String requestURI = request.getRequestURI();

		// Suffix matching lets any context path come before the route: "/app/oauth2/token" goes to
		// get, while "/app/oauth2/token/refresh" does not end with "/oauth2/token" and falls to
		// the next branch.
		if (requestURI.endsWith("/oauth2/token")) {

			this.get(request, response);

		} else if (requestURI.endsWith("/oauth2/token/refresh")) {

			this.refresh(request, response);

		} else {

			// The 404 is sent as the code field of the JSON body that Ajax builds.
			Ajax.error(request, response, 404, "Not Found.");
		}
	}

	public void get(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

		String clientId = request.getParameter("client_id");
		String grantType = request.getParameter("grant_type");
		String authCode = request.getParameter("code");

		logger.debug("oauth2_get_token, clientId: {}, grantType: {}, authCode: {}",
				clientId, grantType, authCode);

		OAuthClientManager clientManager = new OAuthClientManager();

		OAuthClient client = clientManager.getByClientId(clientId);

		if (client == null) {

			logger.error("invalid_client_2: {}", clientId);

			Ajax.error(request, response, ErrorEnum.INVALID_CLIENT);
			return;
		}

		// Verify the request is legal
		ErrorEnum error = OAuth.verify(request, client);
		// OAuth.verify returns null on success; a sign parameter is checked in preference to
		// client_secret, and a request with neither gets ILLEGAL_ARGUMENT.
		if (error != null) {

			logger.error("verify_error_1: {}, {}, {}", clientId, error.getCode(), error.getMessage());

			Ajax.error(request, response, error);
			return;
		}

		AuthorizationCodeManager authorizationCodeManager = new AuthorizationCodeManager();

		// The code is checked together with clientId; null means it was not accepted, and no token
		// is created.
		AuthorizationCode authorizationCode = authorizationCodeManager.verify(clientId, authCode);
		if (authorizationCode == null) {

			Ajax.error(request, response, ErrorEnum.INVALID_AUTH_CODE);
			return;
		}

		// Get User ID
		Long userId = authorizationCode.getUserId();
		// The session id comes from the code, so the token is tied to the login session in which
		// the user authorized.
		String sessionId = authorizationCode.getSessionId();

		AccessTokenManager accessTokenManager = new AccessTokenManager();

		// Scope is fixed to read and the type to bearer, whatever scope was passed to the
		// authorize step.
		AccessToken accessToken = accessTokenManager.generate(clientId, userId, sessionId,
				AuthorizationType.BEARER.getCode(), "read");

		Map<String, Object> data = this.getResult(accessToken);

		// Ajax.write ignores any callback parameter, so success is plain JSON even where this
		// servlet's errors may be wrapped as JSONP.
		Ajax.write(request, response, data);
	}

	/**
	 * Refresh access token
	 * @param request         HttpServletRequest
	 * @param response        HttpServletResponse
	 * @throws IOException    IO Exception
	 * @throws ServletException    Servlet Exception
	 */
	public void refresh(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

		// Get access token
		String clientId = request.getParameter("client_id");
		// The current access token itself, not a refresh token, names what is to be refreshed.
		String token = request.getParameter("access_token");

		logger.debug("oauth2_refresh_token, clientId: {}", clientId);

		OAuthClient client = new OAuthClientManager().getByClientId(clientId);
		if (client == null) {
			logger.error("invalid_client_3: {}", clientId);
			Ajax.error(request, response, ErrorEnum.INVALID_CLIENT);
			return;
		}

		// Verify the request is legal
		ErrorEnum error = OAuth.verify(request, client);
		if (error != null) {
			logger.error("verify_error_3: {}, {}, {}", clientId, error.getCode(), error.getMessage());
			Ajax.error(request, response, error);
			return;
		}

		AccessTokenManager accessTokenManager = new AccessTokenManager();

		AccessToken oldToken = accessTokenManager.getByAccessToken(token);

		// Verify the access token was given to this client
		if (!accessTokenManager.verify(oldToken) || !clientId.equals(oldToken.getClientId())) {
			// Also rejects a token issued to a different client, so one client cannot refresh
			// another client's token.
			Ajax.error(request, response, ErrorEnum.INVALID_ACCESS_TOKEN);
			return;
		}

		// Refresh the access token
		AccessToken newToken = accessTokenManager.refresh(oldToken);

		// Return the results
		Map<String, Object> data = this.getResult(newToken);

		Ajax.write(request, response, data);
	}

	/**
	 * Get Result
	 * @param accessToken access token
	 * @return Map
	 */
	private Map<String, Object> getResult(AccessToken accessToken) {
		// expires is the shared constant rather than a per-token value, and openid carries the
		// numeric user id.
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("access_token", accessToken.getAccessToken());
		data.put("refresh_token", accessToken.getRefreshToken());
		data.put("token_type", accessToken.getTokenType());
		data.put("expires", Constants.ACCESS_TOKEN_EXPIRES);
		data.put("scope", "read");
		data.put("openid", accessToken.getUserId());
		return data;
	}
}
