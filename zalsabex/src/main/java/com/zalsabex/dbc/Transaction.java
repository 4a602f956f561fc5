/*
 * Static helpers drive a JDBC transaction on a given connection: start turns auto-commit off, and
 * commit or rollback act only while it is off. A null connection makes each call do nothing, and a
 * closed one raises SQLException.
 */
package com.zalsabex.dbc;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 数据库事务
 */
public class Transaction {
    /**
     * Private, so the class is used only through its static methods.
     */
    private Transaction(){

    }

    /**
     * 启动事务
     */
    public static void start(Connection connection) throws SQLException {
        if(connection != null) {
            if(connection.isClosed()) {
                throw new SQLException("connection is alread closed !");
            }
            if(connection.getAutoCommit()) {
                connection.setAutoCommit(false);
            }
        }
    }

    /**
     * 提交事务
     */
    public static void commit(Connection connection) throws SQLException {
        if(connection != null) {
        	if(connection.isClosed()) {
                throw new SQLException("connection is alread closed !");
        	}
        	// Commit leaves auto-commit off, so the connection stays in manual mode afterwards.
        	if(!connection.getAutoCommit()) {
        		connection.commit();
        	}
        }
    }

    /**
     * 回滚事务
     */
    public static void rollback(Connection connection) throws SQLException {
        if(connection != null) {
        	if(connection.isClosed()) {
                throw new SQLException("connection is alread closed !");
        	}
        	if(!connection.getAutoCommit()) {
        		connection.rollback();
        	}
        }
    }
}
