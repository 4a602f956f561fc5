/*
 * Gives callers OAuth client records with no checked exceptions. Every method obtains a connection
 * from ConnectionManager and wraps it in a new OAuthClientDao. It delegates to the DAO method of
 * the same name and returns its result unchanged. A SQLException is rethrown as a RuntimeException
 * with the original as cause. The connection is passed to ConnectionManager.close in finally
 * whether the DAO returns or throws. The class has no fields, so calls are independent of one
 * another.
 */
package com.zalsabex.oauth2.service;

import com.zalsabex.dbc.datasource.ConnectionManager;
import com.zalsabex.oauth2.dao.OAuthClientDao;
import com.zalsabex.oauth2.domain.OAuthClient;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class OAuthClientService {

    /**
     * Takes the id as a String, while update(Long, Map) and delete(Long) take a Long. Callers
     * holding one form must convert it themselves.
     */
    public OAuthClient getById(String id) {
        Connection connection = null;
        try {
            connection = ConnectionManager.getConnection();
            
            OAuthClientDao clientDao = new OAuthClientDao(connection);
            
            return clientDao.getById(id);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            ConnectionManager.close(connection);
        }
    }
    
    /**
     * Looks up by clientId rather than by id, passing the string to the DAO as given.
     */
    public OAuthClient getByClientId(String clientId) {
        Connection connection = null;
        try {
            connection = ConnectionManager.getConnection();
            
            OAuthClientDao clientDao = new OAuthClientDao(connection);
            
            return clientDao.getByClientId(clientId);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            ConnectionManager.close(connection);
        }
    }

    /**
     * The client object is handed to the DAO as is, with no checks made here.
     */
    public int create(OAuthClient client) {
        Connection connection = null;
        try {
            connection = ConnectionManager.getConnection();
            
            OAuthClientDao clientDao = new OAuthClientDao(connection);
            
            return clientDao.create(client);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            ConnectionManager.close(connection);
        }
    }

    public int update(OAuthClient client) {
        Connection connection = null;
        try {
            connection = ConnectionManager.getConnection();
            
            OAuthClientDao clientDao = new OAuthClientDao(connection);
            
            return clientDao.update(client);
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
            
            OAuthClientDao clientDao = new OAuthClientDao(connection);
            
            return clientDao.update(id, params);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            ConnectionManager.close(connection);
        }
    }
    
    /**
     * getCount and list are separate calls, and each asks ConnectionManager for its own
     * connection.
     */
    public int getCount() {
        Connection connection = null;
        try {
            connection = ConnectionManager.getConnection();
            
            OAuthClientDao clientDao = new OAuthClientDao(connection);
            
            return clientDao.getCount();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            ConnectionManager.close(connection);
        }
    }
    
    /**
     * pageNum and pageSize go to OAuthClientDao.list unchanged, so their meaning and allowed range
     * are set by the DAO.
     */
    public List<OAuthClient> list(int pageNum, int pageSize) {
        Connection connection = null;
        try {
            connection = ConnectionManager.getConnection();
            
            OAuthClientDao clientDao = new OAuthClientDao(connection);
            
            return clientDao.list(pageNum, pageSize);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            ConnectionManager.close(connection);
        }
    }

    /**
     * The DAO's int is returned without inspection, so any check of whether the call had an effect
     * falls to the caller.
     */
    public int delete(Long id) {
        Connection connection = null;
        try {
            connection = ConnectionManager.getConnection();
            
            OAuthClientDao clientDao = new OAuthClientDao(connection);
            
            return clientDao.delete(id);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            ConnectionManager.close(connection);
        }
    }
}
