package com.zalsabex.oauth2;

import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalsabex.dbc.SqlHandler;
import com.zalsabex.dbc.datasource.ConnectionManager;
import com.zalsabex.dbc.datasource.DataSourceInitlet;
import com.zalsabex.oauth2.authd.SessionManager;
import com.zalsabex.oauth2.authd.UserInfoManager;
import com.zalsabex.oauth2.domain.UserSession;
import com.zalsabex.oauth2.manager.AccessTokenManager;
import com.zalsabex.oauth2.manager.UserSessionManager;
import com.zalsabex.oauth2.service.AccessTokenService;
import com.zalsabex.oauth2.service.AuthorizationCodeService;
import com.zalsabex.oauth2.util.RSASign;
import com.zalsabex.oauth2.util.SHASign;
import com.zalsabex.oauth2.web.servlet.AccessTokenServlet;
import com.zalsabex.oauth2.web.servlet.AuthorizeServlet;
import com.zalsabex.oauth2.web.servlet.LogoutServlet;
import com.zalsabex.oauth2.web.servlet.ServerLogoutServlet;
import com.zalsabex.oauth2.web.servlet.UserInfoServlet;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class OAuth2ServerTest {
	private static final ObjectMapper JSON = new ObjectMapper();
	/**
	 * Redirects are not followed, so tests can read the 302 status and Location header from the
	 * authorize endpoint.
	 */
	private static final HttpClient HTTP = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NEVER).build();
	/**
	 * These are copy-on-write lists because servlet threads append to them while the test thread
	 * reads them.
	 */
	private static final List<String> logins = new CopyOnWriteArrayList<String>();
	private static final List<String> logouts = new CopyOnWriteArrayList<String>();
	private static final List<Map<String, String>> notified = new CopyOnWriteArrayList<Map<String, String>>();
	private static Server server;
	private static String base;

	/** Finds the session named by the "sid" cookie, as a host's sign-in would. */
	static class TestSessionManager implements SessionManager {
		/**
		 * Only a Cookie header starting with sid= counts, and the rest of the header is taken
		 * whole as the session id. So sid=S1 looks up S1, and any other cookie gives no session.
		 */
		public UserSession getSession(HttpServletRequest request, HttpServletResponse response) {
			String cookie = request.getHeader("Cookie");
			return cookie != null && cookie.startsWith("sid=") ? new UserSessionManager().getById(cookie.substring(4)) : null;
		}
		public void logout(HttpServletRequest request, HttpServletResponse response) {
			// Records the raw Cookie header, turning null into the text null, so the logout test
			// can see which request triggered it.
			logouts.add(String.valueOf(request.getHeader("Cookie")));
		}
		public void login(HttpServletRequest request, HttpServletResponse response, String callbackURL) throws java.io.IOException {
			// Records the callback URL the servlet asked to return to, then redirects to /login,
			// giving the 302 expected for a request without a session.
			logins.add(callbackURL);
			response.sendRedirect("/login");
		}
	}

	@BeforeAll
	static void start() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, and INIT runs
		// the classpath schema script when a connection opens.
		String jdbc = "jdbc.driverClass=org.h2.Driver\n"
				+ "jdbc.url=jdbc:h2:mem:oauth2;MODE=MySQL;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:oauth2.sql'\n"
				+ "jdbc.username=sa\njdbc.destroyMethod=close\n";
		DataSourceInitlet.init(new ByteArrayInputStream(jdbc.getBytes(StandardCharsets.UTF_8)));
		// Both collaborators are injected before the server starts, so no request arrives before
		// they are in place.
		ServiceFactory.inject("sessionManager", new TestSessionManager());
		ServiceFactory.inject("userInfoManager", (UserInfoManager) (id, info) -> {
			Map<String, Object> user = new HashMap<String, Object>(info);
			user.put("id", id);
			// Returns the info map with id added, except for user 404, which gives null;
			// userInfoForValidToken relies on this to provoke error 1007.
			return id == 404 ? null : user;
		});
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		// No port is set, so Jetty binds a free loopback port that is read back after start.
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(AuthorizeServlet.class, "/oauth2/authorize");
		context.addServlet(AccessTokenServlet.class, "/oauth2/token");
		// The same servlet class is mapped to both paths, so one class handles both the code
		// exchange and refresh.
		context.addServlet(AccessTokenServlet.class, "/oauth2/token/refresh");
		context.addServlet(UserInfoServlet.class, "/oauth2/userinfo");
		context.addServlet(LogoutServlet.class, "/oauth2/logout");
		context.addServlet(ServerLogoutServlet.class, "/oauth2/server/logout");
		// Acts as a client logout endpoint on this server. It keeps the first value of each
		// parameter so assertNotified can check the sessionId and signature it was sent.
		context.addServlet(new ServletHolder(new HttpServlet() {
			@Override
			protected void doGet(HttpServletRequest request, HttpServletResponse response) {
				Map<String, String> params = new TreeMap<String, String>();
				request.getParameterMap().forEach((name, values) -> params.put(name, values[0]));
				notified.add(params);
			}
		}), "/client/logout");
		server.setHandler(context);
		server.start();
		// The port is only known after start. base is therefore built here, and rows, which uses
		// it, runs after this.
		base = "http://127.0.0.1:" + connector.getLocalPort();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
		ConnectionManager.disconnect();
	}

	@BeforeEach
	void rows() throws Exception {
		// Clearing every table before each test stops codes, tokens and login-client rows from one
		// test leaking into the next.
		sql("delete from oauth_client");
		sql("delete from oauth_user_session");
		sql("delete from oauth_login_client");
		sql("delete from oauth_access_token");
		sql("delete from oauth_authorization_code");
		// Client app has row id 7, is trusted, uses secret s3cret and domain example.com, and its
		// logout URL points at this server, so its notification can be observed.
		sql("insert into oauth_client(id, client_id, client_name, client_secret, client_domain, logout_url, trusted) values (7, 'app', 'App', 's3cret', 'example.com', ?, 1)", base + "/client/logout");
		// Client other has row id 8, is untrusted, uses secret x, and has a non-HTTP logout URL
		// that never reaches this server.
		sql("insert into oauth_client(id, client_id, client_name, client_secret, client_domain, logout_url, trusted) values (8, 'other', 'Other', 'x', 'other.org', 'ftp://no', 0)");
		// Session S1 belongs to user 42 and expires an hour from now, so it stays live for the
		// whole test.
		sql("insert into oauth_user_session(id, user_id, user_name, expires) values ('S1', 42, 'ann', ?)", new Timestamp(System.currentTimeMillis() + 3600000L));
		// The capture lists are static and shared, so they are emptied for each test.
		logins.clear();
		logouts.clear();
		notified.clear();
	}

	/**
	 * Runs one parameterised statement on a new connection that try-with-resources closes.
	 */
	static int sql(String sql, Object... parameters) throws Exception {
		try (Connection connection = ConnectionManager.getConnection()) {
			return new SqlHandler(connection).execute(sql, parameters);
		}
	}

	/**
	 * Reads a single long, such as a count(*), on its own connection.
	 */
	static long count(String sql, Object... parameters) throws Exception {
		try (Connection connection = ConnectionManager.getConnection()) {
			return new SqlHandler(connection).getLong(sql, parameters);
		}
	}

	/**
	 * Sends a GET with an optional raw Cookie header; a null cookie sends none, which the session
	 * manager treats as signed out.
	 */
	static HttpResponse<String> get(String path, String cookie) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path));
		if (cookie != null) {
			request.header("Cookie", cookie);
		}
		return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * Parses the body of a cookieless GET as JSON; the servlets answer both errors and results
	 * this way.
	 */
	static Map<?, ?> json(String path) throws Exception {
		return JSON.readValue(get(path, null).body(), Map.class);
	}

	/**
	 * Joins name=value pairs with & in the map's iteration order, URL-encoding only the values;
	 * for example {a=1, b=x y} gives a=1&b=x+y.
	 */
	static String query(Map<String, Object> params) {
		StringBuilder buffer = new StringBuilder();
		params.forEach((name, value) -> buffer.append(buffer.length() > 0 ? "&" : "").append(name).append('=')
				.append(URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8)));
		return buffer.toString();
	}

	/**
	 * Requests a code as session S1 with scope read. The 302 is asserted, so callers always get a
	 * redirect target back.
	 */
	static String authorize(String redirectUri) throws Exception {
		HttpResponse<String> response = get("/oauth2/authorize?client_id=app&response_type=code&scope=read&redirect_uri="
				+ URLEncoder.encode(redirectUri, StandardCharsets.UTF_8), "sid=S1");
		assertEquals(302, response.statusCode());
		return response.headers().firstValue("Location").get();
	}

	static Map<?, ?> token() throws Exception {
		String location = authorize("https://example.com/cb");
		return json("/oauth2/token?client_id=app&grant_type=authorization_code&client_secret=s3cret&code=" + location.substring(location.indexOf("code=") + 5));
	}

	@Test
	void authorizeRedirectsWithCodeOrToLogin() throws Exception {
		// The code is 32 lowercase hex characters, joined with ? when the redirect has no query
		// and with & when it has one.
		assertTrue(authorize("https://example.com/cb").matches("https://example\\.com/cb\\?code=[0-9a-f]{32}"));
		assertTrue(authorize("https://www.example.com/cb?x=1").matches("https://www\\.example\\.com/cb\\?x=1&code=[0-9a-f]{32}"));

		// The same request without a cookie finds no session, so login is called with the full
		// request URL as the callback.
		String path = "/oauth2/authorize?client_id=app&response_type=code&scope=read&redirect_uri=https://example.com/cb";
		assertEquals(302, get(path, null).statusCode());
		assertEquals(base + path, logins.get(0));

		// Each missing required parameter gives a page that names that parameter.
		assertTrue(get("/oauth2/authorize?response_type=code&scope=read&redirect_uri=https://example.com/", "sid=S1").body().contains("client_id"));
		assertTrue(get("/oauth2/authorize?client_id=app&response_type=code&scope=read", "sid=S1").body().contains("redirect_uri"));
		assertTrue(get("/oauth2/authorize?client_id=app&scope=read&redirect_uri=https://example.com/", "sid=S1").body().contains("response_type"));
		assertTrue(get("/oauth2/authorize?client_id=app&response_type=code&redirect_uri=https://example.com/", "sid=S1").body().contains("scope"));
		// These requests carry no cookie yet still get JSON errors, so the client and domain
		// checks come before the sign-in check. A host outside example.com gets 1002 even when
		// example.com appears in its query.
		assertEquals(1001, json("/oauth2/authorize?client_id=nope&response_type=code&scope=read&redirect_uri=https://example.com/").get("code"));
		assertEquals(1002, json("/oauth2/authorize?client_id=app&response_type=code&scope=read&redirect_uri=https://evil.com/?example.com").get("code"));
	}

	@Test
	void tokenForCodeOnceBySecretOrSign() throws Exception {
		String location = authorize("https://example.com/cb");
		String code = location.substring(location.indexOf("code=") + 5);
		// The TreeMap keeps parameters sorted, and sign is computed before the sign entry itself
		// is added.
		Map<String, Object> params = new TreeMap<String, Object>();
		params.put("client_id", "app");
		params.put("grant_type", "authorization_code");
		params.put("code", code);
		params.put("timestamp", System.currentTimeMillis() / 1000L);
		params.put("sign", SHASign.sign(params, "s3cret"));
		Map<?, ?> token = json("/oauth2/token?" + query(params));
		assertEquals("bearer", token.get("token_type"));
		assertEquals("read", token.get("scope"));
		// openid is the session's user 42, and expires is the 7200-second lifetime, not an
		// absolute time.
		assertEquals(42, token.get("openid"));
		assertEquals(7200, token.get("expires"));
		assertNotNull(token.get("refresh_token"));
		assertNotNull(new AccessTokenManager().verify((String) token.get("access_token")));
		// Replaying the same signed request gets 1005 because the first exchange used up the code.
		assertEquals(1005, json("/oauth2/token?" + query(params)).get("code"));

		// The code is already spent, yet a wrong secret still gets 1003, so the secret is checked
		// before the code.
		assertEquals(1003, json("/oauth2/token?client_id=app&client_secret=wrong&code=" + code).get("code"));
		// The timestamp is an hour old and the sign is recomputed with the right secret, so only
		// the request's age can cause the 1004.
		params.put("timestamp", System.currentTimeMillis() / 1000L - 3600);
		params.put("sign", SHASign.sign(params, "s3cret"));
		assertEquals(1004, json("/oauth2/token?" + query(params)).get("code"));
		assertEquals(1005, json("/oauth2/token?client_id=app&client_secret=s3cret&code=unknown").get("code"));
		assertEquals(1001, json("/oauth2/token?client_id=nope&client_secret=s3cret&code=" + code).get("code"));
	}

	@Test
	void refreshGivesNewTokens() throws Exception {
		String accessToken = (String) token().get("access_token");
		// Without client_id the refresh gets 1001, without a secret 400, and with another client's
		// valid secret 1006, so a token only refreshes for the client it was issued to.
		assertEquals(1001, json("/oauth2/token/refresh?access_token=" + accessToken).get("code"));
		assertEquals(400, json("/oauth2/token/refresh?client_id=app&access_token=" + accessToken).get("code"));
		assertEquals(1006, json("/oauth2/token/refresh?client_id=other&client_secret=x&access_token=" + accessToken).get("code"));
		// After a refresh the old string no longer verifies and the new one does, because renew
		// replaced the strings on the same row.
		Map<?, ?> refreshed = json("/oauth2/token/refresh?client_id=app&client_secret=s3cret&access_token=" + accessToken);
		assertNotEquals(accessToken, refreshed.get("access_token"));
		assertNull(new AccessTokenManager().verify(accessToken));
		assertNotNull(new AccessTokenManager().verify((String) refreshed.get("access_token")));

		assertEquals(1006, json("/oauth2/token/refresh?client_id=app&client_secret=s3cret&access_token=unknown").get("code"));
		// Setting expires one second in the past makes the refreshed token expired, and refresh
		// then refuses it with 1006.
		sql("update oauth_access_token set expires = ?", System.currentTimeMillis() / 1000L - 1);
		assertEquals(1006, json("/oauth2/token/refresh?client_id=app&client_secret=s3cret&access_token=" + refreshed.get("access_token")).get("code"));
	}

	@Test
	void userInfoForValidToken() throws Exception {
		String accessToken = (String) token().get("access_token");
		// userinfo is called twice so the count below can show that repeated calls leave a single
		// login-client row.
		for (int i = 0; i < 2; i++) {
			Map<?, ?> user = json("/oauth2/userinfo?access_token=" + accessToken);
			assertEquals(42, user.get("id"));
			assertEquals("S1", user.get("sessionId"));
			assertEquals(true, user.get("trustedClient"));
			assertEquals("openid, userName, nickName, userMail, userAvatar", user.get("grants"));
		}
		assertEquals(1L, count("select count(*) from oauth_login_client where user_id = 42 and session_id = 'S1' and client_id = 'app'"));

		// Once app is untrusted, the grant list shrinks to nickName and userAvatar.
		sql("update oauth_client set trusted = 0");
		assertEquals("nickName, userAvatar", json("/oauth2/userinfo?access_token=" + accessToken).get("grants"));
		assertEquals(1006, json("/oauth2/userinfo?access_token=bad").get("code"));
		// User 404 makes the user-info lookup return null, which comes back as 1007.
		sql("update oauth_access_token set user_id = 404");
		assertEquals(1007, json("/oauth2/userinfo?access_token=" + accessToken).get("code"));
	}

	private void loginClients() throws Exception {
		// Session S1 is signed in to both clients, but only app's logout URL reaches this server.
		sql("insert into oauth_login_client(user_id, session_id, client_id) values (42, 'S1', 'app'), (42, 'S1', 'other')");
	}

	private void assertNotified() throws Exception {
		// Polls up to 100 times at 50 ms, about five seconds in all, because the notification may
		// arrive after the logout response.
		for (int i = 0; i < 100 && notified.isEmpty(); i++) {
			Thread.sleep(50);
		}
		// Exactly one notification arrives, from app; other's ftp URL never reaches the test
		// endpoint.
		assertEquals(1, notified.size());
		Map<String, Object> params = new TreeMap<String, Object>(notified.get(0));
		assertEquals("S1", params.get("sessionId"));
		// The notification's sign verifies with app's secret s3cret and fails with x, so the call
		// to app is signed with app's own secret.
		assertTrue(SHASign.verify(params, (String) params.get("sign"), "s3cret"));
		assertFalse(SHASign.verify(params, (String) params.get("sign"), "x"));
		// Logout also deletes the session row; S1 was the only one seeded.
		assertEquals(0L, count("select count(*) from oauth_user_session"));
	}

	@Test
	void logoutDeletesSessionAndNotifiesClients() throws Exception {
		// The logout request itself is sent with the sid=S1 cookie.
		loginClients();
		get("/oauth2/logout", "sid=S1");
		assertNotified();
		// The host session manager's logout ran exactly once, for the request that carried sid=S1.
		assertEquals(List.of("sid=S1"), logouts);
	}

	@Test
	void serverLogoutChecksArgumentsAndSign() throws Exception {
		loginClients();
		// A missing clientId or sessionId gets 400, and an unknown id 99 gets 1001. Here clientId
		// is the numeric row id 7, not the client_id text app.
		assertEquals(400, json("/oauth2/server/logout?sessionId=S1").get("code"));
		assertEquals(400, json("/oauth2/server/logout?clientId=7").get("code"));
		assertEquals(1001, json("/oauth2/server/logout?clientId=99&sessionId=S1").get("code"));
		Map<String, Object> params = new TreeMap<String, Object>();
		params.put("clientId", 7);
		params.put("sessionId", "S1");
		params.put("timestamp", System.currentTimeMillis() / 1000L);
		// A signature made with the wrong key gets 1004. SHASign.sign drops the old sign entry, so
		// re-signing the same map with s3cret is valid.
		params.put("sign", SHASign.sign(params, "wrong"));
		assertEquals(1004, json("/oauth2/server/logout?" + query(params)).get("code"));
		params.put("sign", SHASign.sign(params, "s3cret"));
		Map<?, ?> result = json("/oauth2/server/logout?" + query(params));
		// Success answers code 200 with value true, and the client is notified just as on browser
		// logout.
		assertEquals(200, result.get("code"));
		assertEquals(true, result.get("value"));
		assertNotified();
	}

	@Test
	void clearRemovesOnlyExpiredRows() throws Exception {
		long now = System.currentTimeMillis() / 1000L;
		// Tokens are stored with expires in epoch seconds: old expired 10 seconds ago, new expires
		// in 100.
		sql("insert into oauth_access_token(client_id, access_token, expires) values ('app', 'old', ?), ('app', 'new', ?)", now - 10, now + 100);
		// Codes age from create_time: old is ten minutes old, past the five-minute life, and new
		// is current.
		sql("insert into oauth_authorization_code(client_id, authorization_code, create_time) values ('app', 'old', ?), ('app', 'new', ?)",
				new Timestamp(System.currentTimeMillis() - 600000L), new Timestamp(System.currentTimeMillis()));
		assertEquals(1, new AccessTokenService().clear(1000));
		assertEquals(1, new AuthorizationCodeService().clear(1000));
		assertEquals(1L, count("select count(*) from oauth_access_token where access_token = 'new'"));
		assertEquals(1L, count("select count(*) from oauth_authorization_code where authorization_code = 'new'"));
		// Only new remains, and rows emptied the table before the test, so nothing else is
		// counted.
		assertEquals(1L, count("select count(*) from oauth_access_token"));
	}

	@Test
	void rsaSignVerifies() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		// Both keys go through Base64 of their encoded forms, which exercises RSASign's key
		// parsers.
		RSAPrivateKey privateKey = RSASign.getRSAPrivateKey(com.zalsabex.util.Base64.encode(keys.getPrivate().getEncoded()));
		RSAPublicKey publicKey = RSASign.getRSAPublicKey(com.zalsabex.util.Base64.encode(keys.getPublic().getEncoded()));
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("b", "2");
		params.put("a", 1);
		// The signature is taken before sign is added; verify then succeeds with sign in the map,
		// so it leaves that entry out.
		String sign = RSASign.sign(params, privateKey);
		params.put("sign", sign);
		assertTrue(RSASign.verify(params, sign, publicKey));
		// Changing a single value makes verification fail.
		params.put("a", 3);
		assertFalse(RSASign.verify(params, sign, publicKey));
	}
}
