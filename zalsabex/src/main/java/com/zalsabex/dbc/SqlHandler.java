/*
 * Runs SQL through one Connection held in a field: execute and update run a statement, count wraps
 * a query in an outer count, and getLong and getInt read a single number. Each call prepares a
 * fresh PreparedStatement, binds parameters through DaoUtil, wraps SQLException in DAOException
 * and closes its statement and result set in finally. The connection stays open until close() is
 * called, and it must be set through the constructor or setConnection before any query runs.
 */
package com.zalsabex.dbc;

import com.zalsabex.dbc.util.DaoUtil;
import com.zalsabex.dbc.util.SQL;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SqlHandler {
    private static final Logger logger = LoggerFactory.getLogger(SqlHandler.class);

    private Connection connection;
    
    public SqlHandler() {

    }
    public SqlHandler(Connection connection) {
        this.connection = connection;
    }
    
    public void setConnection(Connection connection) {
        this.connection = connection;
    }
    public Connection getConnection() {
        return connection;
    }

    public int update(String sql, Object ... parameters) {
    	return execute(sql, parameters);
    }
    public int execute(String sql, Object ... parameters) {
		if(logger.isDebugEnabled()) {
			logger.debug("sql: {}", sql);
			logger.debug("parameters: {}", SQL.toString(parameters));
			logger.debug("execute: {}", setParameter(sql, parameters));
		}

		PreparedStatement statement = null;
		try {
			statement = getConnection().prepareStatement(sql);
			setParameter(statement, parameters);
			int result = statement.executeUpdate();
			return result;
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			close(statement);
		}
    }

    /**
     * A null or empty list calls the varargs overload with no parameters.
     */
    public int count(String sql, List<Object> parameters) {
    	int result = 0;
    	if(parameters != null && !parameters.isEmpty()) {
    		result = count(sql, parameters.toArray());
    	} else {
    		result = count(sql);
    	}
    	return result;
    }
    /**
     * Builds select count(*) from (sql) _dao_a, first cutting off the last order by clause when
     * the words after it hold none of the listed keywords. For select * from t order by name, k
     * lands on order by and the only word, NAME, is not in the list. The executed text becomes
     * select count(*) from (select * from t ) _dao_a.
     */
    public int count(String sql, Object ... parameters) {
    	StringBuilder buffer = new StringBuilder();
    	int k = sql.toLowerCase().lastIndexOf("order by ");
    	if(k > -1) {
    		// 9 is the length of order by plus its trailing space; the loop then moves i past any
    		// further whitespace.
    		int i = k + 9;
        	for(; i < sql.length(); i++) {
        		char c = sql.charAt(i);
        		if(!Character.isWhitespace(c) && !Character.isISOControl(c)) {
        			break;
        		}
        	}
    		if(logger.isDebugEnabled()) {
    			logger.debug(sql.substring(k));
    		}
    		
    		// the order by clause is only cut off when it holds no nested select keywords
    		StringBuilder word = new StringBuilder();
    		// A word matches when its upper-cased text occurs anywhere in this string, and a match
    		// sets k to -1 so the whole query is kept.
    		String keyWord = "SELECT|FROM|WHERE|LEFT|INNER|OUTER";
        	for(; i < sql.length(); i++) {
        		char c = sql.charAt(i);
        		if(Character.isDigit(c) || Character.isLetter(c) || c == '.' || c == '$' || c == '_') {
        			word.append(c);
        		} else {
        			if(keyWord.indexOf(word.toString().toUpperCase()) > -1) {
        				k = -1; break;
        			} else {
        				word.delete(0, word.length());
        				// After a comma or space, the inner loop advances i over further
        				// whitespace and steps back one, so the outer loop resumes on the next
        				// word's first character.
        				if(c == ',' || c == ' ') {
                			for(int j = i + 1; j < sql.length(); j++) {
                				c = sql.charAt(j); i++;
                				if(!Character.isWhitespace(c) && !Character.isISOControl(c)) {
                					i--; break;
                				}
                			}
        				}
        			}
        		}
        	}
        	// The last word has no separator after it, so it is checked here once the loop ends.
        	if(k > -1 && word.length() > 0) {
        		if(keyWord.indexOf(word.toString().toUpperCase()) > -1) {
            		k = -1;
        		}
        	}
    	}
    	
    	if(k > -1) {
    		buffer.append("select count(*) from (").append(sql.substring(0, k)).append(") _dao_a");
    	} else {
    		buffer.append("select count(*) from (").append(sql).append(") _dao_a");
    	}
    	String executeSql = buffer.toString();

		if(logger.isDebugEnabled()) {
			logger.debug("sql: {}", executeSql);
			logger.debug("parameters: {}", SQL.toString(parameters));
			logger.debug("execute: {}", setParameter(executeSql, parameters));
		}

    	int count = 0;
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			statement = getConnection().prepareStatement(executeSql);
			setParameter(statement, parameters);
			resultSet = statement.executeQuery();
    		if (resultSet.next()) {
    			count = resultSet.getInt(1);
    		}
		}catch (SQLException e) {
			throw new DAOException(e);
		}finally {
			close(resultSet);
			close(statement);
		}
    	return count;
    }
    
    /**
     * Narrows getLong's result to int with a plain Java cast.
     */
    public int getInt(String sql, Object ... parameters) {
    	return ((int)getLong(sql, parameters));
    }
    public long getLong(String sql, Object ... parameters) {
		if(logger.isDebugEnabled()) {
			logger.debug("sql: {}", sql);
			logger.debug("parameters: {}", SQL.toString(parameters));
			logger.debug("execute: {}", setParameter(sql, parameters));
		}

    	long result = 0;
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		try {
			statement = getConnection().prepareStatement(sql);
			setParameter(statement, parameters);
			resultSet = statement.executeQuery();
    		// A query with no rows returns 0, the same as a real zero.
    		if (resultSet.next()) {
    			result = resultSet.getLong(1);
    		}
		}catch (SQLException e) {
			throw new DAOException(e);
		}finally {
			close(resultSet);
			close(statement);
		}
    	return result;
    }

	/**
	 * Returns the SQL text with the parameters filled in by SQL.setParameter; here it only feeds
	 * the debug line marked execute.
	 */
	public String setParameter(String sql, Object ... params) {
		return SQL.setParameter(sql, params);
	}
	public void setParameter(PreparedStatement statement, Object ... params) {
    	try {
			DaoUtil.setParameter(statement, params);
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}

	/**
	 * 关闭连接
	 */
	public void close() {
		// Nulls the field after closing, so later queries need setConnection first.
		close(getConnection());
		connection = null;
	}
	/**
	 * 关闭连接
	 */
	public void close(Connection connection) {
		// These close helpers ignore null and swallow any SQLException, so cleanup in finally
		// never replaces an exception already thrown.
		try {
			if (connection != null && connection.isClosed() == false) {
				connection.close();
			}
		} catch (SQLException e) {

		}
	}
	/**
	 * 关闭Statement
	 */
	public void close(Statement statement) {
		if (statement != null) {
			try {
				statement.close();
			}catch (SQLException e) {

			}
		}
	}
	/**
	 * 关闭ResultSet
	 */
	public void close(ResultSet resultSet) {
		if (resultSet != null) {
			try {
				resultSet.close();
			}catch (SQLException e) {

			}
		}
	}
}
