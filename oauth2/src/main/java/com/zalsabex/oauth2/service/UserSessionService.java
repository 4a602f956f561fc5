/*
 * Persists user sessions and hides expired ones on read. getById deletes a stored session whose
 * expiry is missing or past and reports it as absent. create, update and delete pass straight
 * through to UserSessionDao. Every method takes its own connection, wraps SQLException in
 * RuntimeException and gives the connection to ConnectionManager.close in finally.
 */
package com.zalsabex.oauth2.service;

import com.zalsabex.dbc.datasource.ConnectionManager;
import com.zalsabex.oauth2.dao.UserSessionDao;
import com.zalsabex.oauth2.domain.UserSession;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.Map;

public class UserSessionService {

	public UserSession getById(String id) {
		Connection connection = null;
		try {
			connection = ConnectionManager.getConnection();
			
			UserSessionDao userSessionDao = new UserSessionDao(connection);
			
			UserSession userSession = userSessionDao.getById(id);  
			if(userSession == null) {
				return null;
			}
			
			Date expires = userSession.getExpires();
			// A null expiry counts as expired. before is strict, so a session expiring exactly now
			// is still returned. For example, a session that expires at 10:00 and is read at 10:05
			// is deleted, and null comes back as it would for an unknown id.
			if(expires == null || expires.before(new Date())) {
				// The delete runs on the same connection before finally closes it. Its int result
				// is ignored, so null is returned whatever the delete reports.
				userSessionDao.delete(id); // delete expired user session.
				
				return null;
			}
			
			return userSession;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} finally {
			ConnectionManager.close(connection);
		}
	}

	public int create(UserSession userSession) {
		Connection connection = null;
		try {
			connection = ConnectionManager.getConnection();
			
			UserSessionDao userSessionDao = new UserSessionDao(connection);
			
			return userSessionDao.create(userSession);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} finally {
			ConnectionManager.close(connection);
		}
	}

	public int update(UserSession userSession) {
		Connection connection = null;
		try {
			connection = ConnectionManager.getConnection();
			
			UserSessionDao userSessionDao = new UserSessionDao(connection);
			
			return userSessionDao.update(userSession);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} finally {
			ConnectionManager.close(connection);
		}
	}

	public int update(String id, Map<String, Object> params) {
		Connection connection = null;
		try {
			connection = ConnectionManager.getConnection();
			
			UserSessionDao userSessionDao = new UserSessionDao(connection);
			
			return userSessionDao.update(id, params);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} finally {
			ConnectionManager.close(connection);
		}
	}

	public int delete(String id) {
		Connection connection = null;
		try {
			connection = ConnectionManager.getConnection();
			
			UserSessionDao userSessionDao = new UserSessionDao(connection);
			
			return userSessionDao.delete(id);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} finally {
			ConnectionManager.close(connection);
		}
	}
}
