/*
 * Stand-in for the host program that runs the OAuth2 servlets (not rebuilt here): starts Jetty on
 * 127.0.0.1, opens the data sources of jdbc.properties, injects the sign-in stand-ins and maps the
 * six servlets. Settings: -Doauth2.port (default 8080), -Doauth2.login (the login address, default
 * http://127.0.0.1:PORT/login).
 */
package com.zalsabex.stubs;

import com.zalsabex.dbc.datasource.DataSourceInitlet;
import com.zalsabex.oauth2.ServiceFactory;
import com.zalsabex.oauth2.web.servlet.AccessTokenServlet;
import com.zalsabex.oauth2.web.servlet.AuthorizeServlet;
import com.zalsabex.oauth2.web.servlet.LogoutServlet;
import com.zalsabex.oauth2.web.servlet.ServerLogoutServlet;
import com.zalsabex.oauth2.web.servlet.UserInfoServlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;

public class OAuth2Server {
	public static void main(String[] args) throws Exception {
		int port = Integer.getInteger("oauth2.port", 8080);
		String login = System.getProperty("oauth2.login", "http://127.0.0.1:" + port + "/login");

		DataSourceInitlet.init();
		ServiceFactory.inject("sessionManager", new CookieSessionManager(login));
		ServiceFactory.inject("userInfoManager", new PlainUserInfoManager());

		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		connector.setPort(port);
		server.addConnector(connector);

		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(AuthorizeServlet.class, "/oauth2/authorize");
		context.addServlet(AccessTokenServlet.class, "/oauth2/token");
		context.addServlet(AccessTokenServlet.class, "/oauth2/token/refresh");
		context.addServlet(UserInfoServlet.class, "/oauth2/userinfo");
		context.addServlet(LogoutServlet.class, "/oauth2/logout");
		context.addServlet(ServerLogoutServlet.class, "/oauth2/server/logout");
		server.setHandler(context);
		server.start();
		System.out.println("OAuth2 server on http://127.0.0.1:" + port + "/oauth2/");
		server.join();
	}
}
