package com.zalsabex.dbc.datasource;

import javax.sql.DataSource;

/**
 * A named data source with its driver class and the method that closes it.
 */
public class DataSourceWrapper {
	private String name;
	private String driverClass;
	private DataSource dataSource;
	private String destroyMethod;

	/**
	 * Nothing is checked, so any argument may be null; destroyMethod holds a method name, not a
	 * callable.
	 */
	public DataSourceWrapper(String name, String driverClass, DataSource dataSource, String destroyMethod) {
		this.name = name;
		this.driverClass = driverClass;
		this.dataSource = dataSource;
		this.destroyMethod = destroyMethod;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public String getDestroyMethod() {
		return destroyMethod;
	}
}
