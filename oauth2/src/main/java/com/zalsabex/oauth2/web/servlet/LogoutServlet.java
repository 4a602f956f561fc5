/*
 * Ends the user's login on every request. When a session exists, its stored record is deleted, and
 * each logged-in client with an http or https logout URL is notified through Logout's thread pool,
 * without waiting for those calls.
 */
package com.zalsabex.oauth2.web.servlet;

import com.zalsabex.oauth2.ServiceFactory;
import com.zalsabex.oauth2.authd.SessionManager;
import com.zalsabex.oauth2.domain.UserSession;
import com.zalsabex.oauth2.manager.UserSessionManager;
import com.zalsabex.oauth2.util.Logout;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <b>function:</b>
 * <ul>
 * <li>Logout Servlet</li>
 * </ul>
 */
public class LogoutServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void service(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		this.logout(request, response);
	}

	/**
	 * Logout
	 * @param request          HttpServletRequest
	 * @param response         HttpServletResponse
	 * @throws IOException     IO Exception
	 * @throws ServletException  Servlet Exception
	 */
	public void logout(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

		SessionManager sessionManager = ServiceFactory.getBean("sessionManager", SessionManager.class);
		
		UserSession session = sessionManager.getSession(request, response);
		
		if (session != null) {
			
			UserSessionManager userSessionManager = new UserSessionManager();

			// Delete session
			userSessionManager.delete(session.getId());

			// Notify the logged-in clients
			Logout.execute(session.getUserId(), session.getId());
		}
		
		// Runs whether or not a session was found, so the session manager's own logout always
		// happens, even though the client notifications may still be pending.
		sessionManager.logout(request, response);
	}
}
