/*
 * Stand-in for the host's sign-in (not rebuilt here): the session is the unexpired row of
 * oauth_user_session named by the "sid" cookie; login sends the browser to the login address with
 * the callback URL; logout clears the cookie. Sessions are created by the host's login, so a run
 * inserts the row itself.
 */
package com.zalsabex.stubs;

import com.zalsabex.oauth2.authd.SessionManager;
import com.zalsabex.oauth2.domain.UserSession;
import com.zalsabex.oauth2.manager.UserSessionManager;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CookieSessionManager implements SessionManager {
	public static final String COOKIE = "sid";

	private final String login;

	public CookieSessionManager(String login) {
		this.login = login;
	}

	@Override
	public UserSession getSession(HttpServletRequest request, HttpServletResponse response) {
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				if (COOKIE.equals(cookie.getName())) {
					return new UserSessionManager().getById(cookie.getValue());
				}
			}
		}
		return null;
	}

	@Override
	public void logout(HttpServletRequest request, HttpServletResponse response) {
		Cookie cookie = new Cookie(COOKIE, "");
		cookie.setPath("/");
		cookie.setMaxAge(0);
		response.addCookie(cookie);
	}

	@Override
	public void login(HttpServletRequest request, HttpServletResponse response, String callbackURL) throws IOException {
		response.sendRedirect(login + (login.indexOf('?') > -1 ? "&" : "?") + "callback=" + URLEncoder.encode(callbackURL, StandardCharsets.UTF_8));
	}
}
