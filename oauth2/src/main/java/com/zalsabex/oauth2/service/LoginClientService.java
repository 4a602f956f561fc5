/*
 * Serves login-client records with no checked exceptions. Each method borrows a connection from
 * ConnectionManager, builds a DAO on it, forwards the call and returns the result unchanged. Most
 * methods use LoginClientDao. getListByUserId instead uses UserLoginClientDao and yields
 * OAuthClient objects rather than LoginClient ones. Every SQLException is rethrown wrapped in a
 * RuntimeException, and the connection goes to ConnectionManager.close in finally on all paths.
 * The class keeps no state between calls.
 */
package com.zalsabex.oauth2.service;

import com.zalsabex.dbc.datasource.ConnectionManager;
import com.zalsabex.oauth2.dao.LoginClientDao;
import com.zalsabex.oauth2.dao.UserLoginClientDao;
import com.zalsabex.oauth2.domain.LoginClient;
import com.zalsabex.oauth2.domain.OAuthClient;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class LoginClientService {

    public LoginClient getById(Long id) {
        Connection connection = null;
        try {
            connection = ConnectionManager.getConnection();
            
            LoginClientDao clientDao = new LoginClientDao(connection);
            
            return clientDao.getById(id);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            ConnectionManager.close(connection);
        }
    }
    
    /**
     * All three parts of the key are passed through as given. Because userId is a boxed Long, a
     * null value is not rejected here and reaches the DAO as null.
     */
    public LoginClient getByUniqueKey(Long userId, String sessionId, String clientId) {
        Connection connection = null;
        try {
            connection = ConnectionManager.getConnection();
            
            LoginClientDao clientDao = new LoginClientDao(connection);
            
            return clientDao.getByUniqueKey(userId, sessionId, clientId);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            ConnectionManager.close(connection);
        }
    }
    
    /**
     * userId is a primitive long, so a caller passing a null Long gets a NullPointerException
     * while unboxing, before any connection is taken. The element type is OAuthClient, not
     * LoginClient, because the list comes from UserLoginClientDao.
     */
    public List<OAuthClient> getListByUserId(long userId, String sessionId) {
        Connection connection = null;
        try {
            connection = ConnectionManager.getConnection();
            
            UserLoginClientDao userLoginClientDao = new UserLoginClientDao(connection);
            
            return userLoginClientDao.getListByUserId(userId, sessionId);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            ConnectionManager.close(connection);
        }
    }

    public int create(LoginClient client) {
        Connection connection = null;
        try {
            connection = ConnectionManager.getConnection();
            
            LoginClientDao clientDao = new LoginClientDao(connection);
            
            return clientDao.create(client);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            ConnectionManager.close(connection);
        }
    }

    /**
     * The two update overloads differ in parameter count, so they never clash even with null
     * arguments.
     */
    public int update(LoginClient client) {
        Connection connection = null;
        try {
            connection = ConnectionManager.getConnection();
            
            LoginClientDao clientDao = new LoginClientDao(connection);
            
            return clientDao.update(client);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            ConnectionManager.close(connection);
        }
    }
    
    /**
     * The id and map are forwarded untouched, so LoginClientDao.update alone decides which map
     * entries it applies.
     */
    public int update(Long id, Map<String, Object> params) {
        Connection connection = null;
        try {
            connection = ConnectionManager.getConnection();
            
            LoginClientDao clientDao = new LoginClientDao(connection);
            
            return clientDao.update(id, params);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            ConnectionManager.close(connection);
        }
    }
    
    /**
     * pageNum and pageSize go straight to LoginClientDao.list with no checks here. Paging rules,
     * such as whether the first page is 0 or 1, belong to the DAO.
     */
    public List<LoginClient> list(int pageNum, int pageSize) {
        Connection connection = null;
        try {
            connection = ConnectionManager.getConnection();
            
            LoginClientDao clientDao = new LoginClientDao(connection);
            
            return clientDao.list(pageNum, pageSize);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            ConnectionManager.close(connection);
        }
    }
    
    /**
     * The DAO's int is returned without inspection, so any check of the outcome is left to the
     * caller.
     */
    public int delete(Long id) {
        Connection connection = null;
        try {
            connection = ConnectionManager.getConnection();
            
            LoginClientDao clientDao = new LoginClientDao(connection);
            
            return clientDao.delete(id);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            ConnectionManager.close(connection);
        }
    }
}
