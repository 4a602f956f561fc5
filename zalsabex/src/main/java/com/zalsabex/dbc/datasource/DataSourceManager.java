/*
 * Defines lookup of named data sources and their connections, with no-argument forms for a default
 * one, plus release of them all.
 */
package com.zalsabex.dbc.datasource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

public interface DataSourceManager {

	public DataSource getDataSource() throws SQLException;

	public DataSource getDataSource(String name) throws SQLException;

	public List<DataSource> list();

	public Connection getConnection() throws SQLException;

	public Connection getConnection(String name) throws SQLException;

	public void close();

}
