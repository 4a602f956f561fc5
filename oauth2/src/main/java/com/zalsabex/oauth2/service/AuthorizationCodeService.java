/*
 * Wraps AuthorizationCodeDao so callers can read, write and remove authorization codes with no
 * checked exceptions. Each method takes its own connection from ConnectionManager and builds a
 * fresh DAO over it. It forwards the call and returns the DAO's result unchanged. A SQLException
 * becomes a RuntimeException carrying it as cause. The connection is passed to
 * ConnectionManager.close in finally, whether the call returns or throws. No fields exist, so
 * methods can be called in any order.
 */
package com.zalsabex.oauth2.service;

import com.zalsabex.dbc.datasource.ConnectionManager;
import com.zalsabex.oauth2.dao.AuthorizationCodeDao;
import com.zalsabex.oauth2.domain.AuthorizationCode;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public class AuthorizationCodeService {

	public AuthorizationCode getById(Long id) {
		Connection connection = null;
		try {
			connection = ConnectionManager.getConnection();
			
			// The DAO lives only for this call; reusing it elsewhere would mean working on a
			// connection already handed to close.
			AuthorizationCodeDao authorizationCodeDao = new AuthorizationCodeDao(connection);
			
			return authorizationCodeDao.getById(id);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} finally {
			ConnectionManager.close(connection);
		}
	}
	
	/**
	 * Looks up by the code string rather than the numeric id. The string reaches the DAO exactly
	 * as given, with no trimming or checks here.
	 */
	public AuthorizationCode getByAuthCode(String authCode) {
		Connection connection = null;
		try {
			connection = ConnectionManager.getConnection();
			
			AuthorizationCodeDao authorizationCodeDao = new AuthorizationCodeDao(connection);
			
			return authorizationCodeDao.getByAuthCode(authCode);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} finally {
			ConnectionManager.close(connection);
		}
	}

	public int create(AuthorizationCode authorizationCode) {
		Connection connection = null;
		try {
			connection = ConnectionManager.getConnection();
			
			AuthorizationCodeDao authorizationCodeDao = new AuthorizationCodeDao(connection);
			
			return authorizationCodeDao.create(authorizationCode);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} finally {
			ConnectionManager.close(connection);
		}
	}

	public int update(AuthorizationCode authorizationCode) {
		Connection connection = null;
		try {
			connection = ConnectionManager.getConnection();
			
			AuthorizationCodeDao authorizationCodeDao = new AuthorizationCodeDao(connection);
			
			return authorizationCodeDao.update(authorizationCode);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} finally {
			ConnectionManager.close(connection);
		}
	}

	public int update(Long id, Map<String, Object> params) {
		Connection connection = null;
		try {
			connection = ConnectionManager.getConnection();
			
			AuthorizationCodeDao authorizationCodeDao = new AuthorizationCodeDao(connection);
			
			return authorizationCodeDao.update(id, params);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} finally {
			ConnectionManager.close(connection);
		}
	}
	
	/**
	 * maxRows is forwarded unchecked, so zero or negative values reach AuthorizationCodeDao.clear
	 * as given.
	 */
	public int clear(int maxRows) {
		Connection connection = null;
		try {
			connection = ConnectionManager.getConnection();
			
			AuthorizationCodeDao authorizationCodeDao = new AuthorizationCodeDao(connection);
			
			return authorizationCodeDao.clear(maxRows);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} finally {
			ConnectionManager.close(connection);
		}
	}

	/**
	 * Java picks this overload or delete(String) by the argument's static type. A bare null
	 * literal matches both and will not compile, so a null must be cast to Long or String first.
	 */
	public int delete(Long id) {
		Connection connection = null;
		try {
			connection = ConnectionManager.getConnection();
			
			AuthorizationCodeDao authorizationCodeDao = new AuthorizationCodeDao(connection);
			
			return authorizationCodeDao.delete(id);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} finally {
			ConnectionManager.close(connection);
		}
	}

	/**
	 * Removes by the code string instead of the id. As with the Long form, the DAO's int is
	 * returned without inspection.
	 */
	public int delete(String code) {
		Connection connection = null;
		try {
			connection = ConnectionManager.getConnection();
			
			AuthorizationCodeDao authorizationCodeDao = new AuthorizationCodeDao(connection);
			
			return authorizationCodeDao.delete(code);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} finally {
			ConnectionManager.close(connection);
		}
	}
}
