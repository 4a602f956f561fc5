package com.zalsabex.dbc.datasource;

import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.BasicDataSourceFactory;

/**
 * Builds a pooled data source (commons-dbcp2) from driverClassName, url, username, password and
 * the other pool properties.
 */
public class DataSourceFactory {
	/**
	 * Property names are those BasicDataSourceFactory reads; any failure while building the pool
	 * reaches the caller as Exception.
	 */
	public static DataSource getDataSource(Properties properties) throws Exception {
		return BasicDataSourceFactory.createDataSource(properties);
	}
}
