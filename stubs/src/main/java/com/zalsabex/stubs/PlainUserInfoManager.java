/*
 * Stand-in for the host's user directory (not rebuilt here): a user is only their id, given with
 * what the servlet put in the context (trustedClient, grants).
 */
package com.zalsabex.stubs;

import com.zalsabex.oauth2.authd.UserInfoManager;

import java.util.HashMap;
import java.util.Map;

public class PlainUserInfoManager implements UserInfoManager {
	@Override
	public Map<String, Object> getUserInfo(Long id, Map<String, Object> info) {
		Map<String, Object> user = new HashMap<String, Object>(info);
		user.put("id", id);
		return user;
	}
}
