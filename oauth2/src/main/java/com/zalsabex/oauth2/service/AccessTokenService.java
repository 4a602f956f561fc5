/*
 * Gives callers access-token persistence with no checked exceptions. Every method gets a
 * connection from ConnectionManager and wraps it in a new AccessTokenDao. It then calls the DAO
 * method of the same name with its own arguments and returns the DAO's result unchanged. Any
 * SQLException is rethrown as a RuntimeException with the original as its cause. The class holds
 * no fields, so calls share no state and need no set order.
 */
package com.zalsabex.oauth2.service;

import com.zalsabex.dbc.datasource.ConnectionManager;
import com.zalsabex.oauth2.dao.AccessTokenDao;
import com.zalsabex.oauth2.domain.AccessToken;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public class AccessTokenService {

	/**
	 * The connection starts as null so the finally block can still pass it to close when
	 * getConnection throws before the assignment.
	 */
	public AccessToken getById(Long id) {
		Connection connection = null;
		try {
			connection = ConnectionManager.getConnection();
			
			// The DAO is built per call and bound to this one connection. It must not outlive the
			// method, because the finally block hands that connection to close.
			AccessTokenDao accessTokenDao = new AccessTokenDao(connection);
			
			return accessTokenDao.getById(id);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} finally {
			ConnectionManager.close(connection);
		}
	}
	
	public AccessToken getByAccessToken(String token) {
		Connection connection = null;
		try {
			connection = ConnectionManager.getConnection();
			
			AccessTokenDao accessTokenDao = new AccessTokenDao(connection);
			
			return accessTokenDao.getByAccessToken(token);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} finally {
			ConnectionManager.close(connection);
		}
	}

	public int create(AccessToken accessToken) {
		Connection connection = null;
		try {
			connection = ConnectionManager.getConnection();
			
			AccessTokenDao accessTokenDao = new AccessTokenDao(connection);
			
			return accessTokenDao.create(accessToken);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} finally {
			ConnectionManager.close(connection);
		}
	}

	public int update(AccessToken accessToken) {
		Connection connection = null;
		try {
			connection = ConnectionManager.getConnection();
			
			AccessTokenDao accessTokenDao = new AccessTokenDao(connection);
			
			return accessTokenDao.update(accessToken);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} finally {
			ConnectionManager.close(connection);
		}
	}

	/**
	 * The id and the map are forwarded untouched, so which keys the map may hold is decided by
	 * AccessTokenDao.update.
	 */
	public int update(Long id, Map<String, Object> params) {
		Connection connection = null;
		try {
			connection = ConnectionManager.getConnection();
			
			AccessTokenDao accessTokenDao = new AccessTokenDao(connection);
			
			return accessTokenDao.update(id, params);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} finally {
			ConnectionManager.close(connection);
		}
	}
	
	public int clear(int maxRows) {
		Connection connection = null;
		try {
			connection = ConnectionManager.getConnection();
			
			AccessTokenDao accessTokenDao = new AccessTokenDao(connection);
			
			return accessTokenDao.clear(maxRows);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} finally {
			ConnectionManager.close(connection);
		}
	}
	
	/**
	 * The DAO's int comes back as is; nothing here inspects it, so any check of the result falls
	 * to the caller.
	 */
	public int delete(Long id) {
		Connection connection = null;
		try {
			connection = ConnectionManager.getConnection();
			
			AccessTokenDao accessTokenDao = new AccessTokenDao(connection);
			
			return accessTokenDao.delete(id);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} finally {
			ConnectionManager.close(connection);
		}
	}
}
