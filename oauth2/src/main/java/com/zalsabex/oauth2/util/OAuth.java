package com.zalsabex.oauth2.util;

import com.zalsabex.oauth2.domain.OAuthClient;
import com.zalsabex.oauth2.domain.enums.ErrorEnum;

import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <b>function:</b>
 * <ul>
 * <li>OAuth Utility Class</li>
 * </ul>
 */
public class OAuth {

	private static final Logger logger = LoggerFactory.getLogger(OAuth.class);

	/**
	 * URL prefix before the authority ("scheme:" or nothing)
	 */
	private static final Pattern SCHEME_PATTERN = Pattern.compile("([A-Za-z][A-Za-z0-9+.\\-]*:)?");

	/**
	 * Verify the request is legal
	 * @param request          HttpServletRequest
	 * @param client           OAuthClient
	 * @return ErrorEnum (null:success | !null:error)
	 */
	public static ErrorEnum verify(HttpServletRequest request, OAuthClient client) {
		
		String clientSecret = request.getParameter("client_secret");
		String sign = request.getParameter("sign");

		// When sign is present it alone decides the outcome and client_secret is ignored, even if
		// it is also sent.
		if (sign != null) {

			// A missing timestamp reads as 0, so it always falls outside the window below.
			long timestamp = Request.getLong(request, "timestamp", 0L);

			Map<String, Object> params = Request.getParameterMap(request);

			// Check whether the request expires
			if (Math.abs(System.currentTimeMillis() / 1000L - timestamp) >= 300) {
				return ErrorEnum.INVALID_SIGN;
			}

			// Verify the signature data
			try {
				if(SHASign.verify(params, sign, client.getClientSecret())){
					return null;
				}
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
				return ErrorEnum.SYSTEM_ERROR;
			}
			
			return ErrorEnum.INVALID_SIGN;
		}
		
		if(clientSecret != null){
			
			if(clientSecret.equals(client.getClientSecret())){
				return null;
			} else {
				return ErrorEnum.INVALID_SECRET;
			}
		}

		// Reached only when neither sign nor client_secret was sent.
		return ErrorEnum.ILLEGAL_ARGUMENT;
	}

	/**
	 * Determine whether the call URL and login URL belong to the same domain
	 * @param url              Address
	 * @param domain           Domain
	 * @return boolean         true | false
	 */
	public static boolean isSameDomain(String url, String domain) {

		if (url == null || domain == null) {
			return false;
		}

		String _domain = getDomain(url);

		// No domain found: not the same domain
		if (_domain == null || _domain.length() < 1) {
			return false;
		}

		String d = domain.trim().toLowerCase(Locale.ENGLISH);
		// A leading dot is dropped so ".a.com" and "a.com" match the same hosts.
		if (d.startsWith(".")) {
			d = d.substring(1);
		}
		if (d.length() < 1) {
			return false;
		}

		String host = _domain.toLowerCase(Locale.ENGLISH);
		if (matchesDomain(host, d)) {
			return true;
		}

		// Retry with the port removed; a ':' counts as a port separator only after any ']', so
		// IPv6 literals such as [::1]:8080 keep their inner colons.
		int k = host.lastIndexOf(':');
		if (k > host.lastIndexOf(']')) {
			return matchesDomain(host.substring(0, k), d);
		}
		return false;
	}

	/**
	 * Whether the host equals the domain or is a subdomain of it
	 * @param host      host
	 * @param domain    domain
	 * @return boolean
	 */
	private static boolean matchesDomain(String host, String domain) {
		// The "." prefix stops "xa.com" from matching the domain "a.com".
		return host.equals(domain) || host.endsWith("." + domain);
	}

	/**
	 * Get Auth Callback URL
	 * @param uri               CallbackURI
	 * @param authCode          AuthCode
	 * @return String
	 */
	public static String getAuthCallbackURL(String uri, String authCode) {
		int k = -1;
		char c;
		// Any '?' or '&' in the URI is treated as an existing query, so the code is appended with
		// '&'.
		for (int i = 0, length = uri.length(); i < length; i++) {
			c = uri.charAt(i);
			if (c == '?' || c == '&') {
				k = i;
				break;
			}
		}
		if (k > -1) {
			return uri + "&code=" + authCode;
		}
		return uri + "?code=" + authCode;
	}

	/**
	 * Get Domain
	 * @param url URL
	 * @return String
	 */
	private static String getDomain(String url) {
		int i = url.indexOf("//");
		if (i < 0) {
			return null;
		}

		// The text before "//" must be empty or a single scheme like "https:"; otherwise the "//"
		// lies inside a path or query and no host is taken.
		if (!SCHEME_PATTERN.matcher(url.substring(0, i)).matches()) {
			return null;
		}

		int end = url.length();
		char c;
		for (int j = i + 2; j < url.length(); j++) {
			c = url.charAt(j);
			// A backslash also ends the authority, as do '/', '?' and '#'.
			if (c == '/' || c == '\\' || c == '?' || c == '#') {
				end = j;
				break;
			}
		}

		String authority = url.substring(i + 2, end);
		// Userinfo up to the last '@' is dropped, leaving host[:port].
		int at = authority.lastIndexOf('@');
		if (at > -1) {
			authority = authority.substring(at + 1);
		}
		return authority;
	}
}
