/*
 * Keeps named data sources as DataSourceWrapper entries filled through add, and serves data
 * sources and connections by name. The no-argument forms use the name default. close walks every
 * entry and calls its configured destroy method by reflection. toString renders each source's
 * zero-argument getters inside tags named after its key, masking credentials and urls.
 */
package com.zalsabex.dbc.datasource;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultDataSourceManager implements DataSourceManager {

	private static final Logger logger = LoggerFactory.getLogger(DefaultDataSourceManager.class);

	/**
	 * Keyed by data source name; add with an existing name replaces the earlier entry. HashMap
	 * order means list, close and toString visit entries in no fixed order.
	 */
	private Map<String, DataSourceWrapper> context = new HashMap<String, DataSourceWrapper>();

	public void add(String name, String driverClass, DataSource dataSource, String destroyMethod) {
		DataSourceWrapper dataSourceWrapper = new DataSourceWrapper(name, driverClass, dataSource, destroyMethod);
		context.put(name, dataSourceWrapper);
	}

	@Override
	public DataSource getDataSource() throws SQLException {
		return getDataSource("default");
	}

	@Override
	public DataSource getDataSource(String name) throws SQLException {
		DataSourceWrapper dataSourceWrapper = context.get(name);
		if (dataSourceWrapper != null) {
			return dataSourceWrapper.getDataSource();
		}
		return null;
	}

	@Override
	public List<DataSource> list() {
		List<DataSource> list = new ArrayList<DataSource>();
		if (context != null) {
			for (Map.Entry<String, DataSourceWrapper> entry : context.entrySet()) {
				list.add(entry.getValue().getDataSource());
			}
		}
		return list;
	}

	@Override
	public Connection getConnection() throws SQLException {
		return getConnection("default");
	}

	@Override
	public Connection getConnection(String name) throws SQLException {
		DataSource dataSource = getDataSource(name);
		if (dataSource != null) {
			return dataSource.getConnection();
		}
		return null;
	}

	@Override
	public void close() {
		if (context != null) {
			for (Map.Entry<String, DataSourceWrapper> entry : context.entrySet()) {
				close(entry.getValue());
			}
		}
	}

	/**
	 * Entries without a destroyMethod are skipped. The method is looked up by name as a public
	 * no-argument method. Any failure in lookup or invocation is logged as a warning and
	 * swallowed, so close goes on to the remaining entries.
	 */
	private void close(DataSourceWrapper dataSourceWrapper) {
		DataSource dataSource = dataSourceWrapper.getDataSource();
		String destroyMethod = dataSourceWrapper.getDestroyMethod();
		
		if (dataSource != null && destroyMethod != null) {
			Class<?> type = dataSource.getClass();
			logger.debug("DataSource: {}", type.getName());
			
			Method method = null;
			try {
				method = type.getMethod(destroyMethod);

				method.invoke(dataSource);
				logger.debug("DataSource close successful !");
			} catch (Exception e) {
				logger.warn("{}.close() method not found !", type.getName());
			}
		}
	}

	/**
	 * Builds a list snapshot of the drivers DriverManager currently reports; it does not depend on
	 * the managed data sources.
	 */
	public static List<Driver> getDrivers() {
		List<Driver> drivers = new ArrayList<Driver>();
		Enumeration<Driver> enums = DriverManager.getDrivers();
		while (enums.hasMoreElements()) {
			drivers.add(enums.nextElement());
		}
		return drivers;
	}

	/**
	 * getDeclaredMethods is used, so only methods declared on the concrete class are read, not
	 * inherited ones. Any getter named in the skip list below is never called.
	 */
	public String toString(DataSource dataSource) {
		StringBuilder buffer = new StringBuilder();
		
		Class<?> type = dataSource.getClass();
		Method[] methods = type.getDeclaredMethods();
	
		Object[] args = new Object[] {  };
		
		for (Method method : methods) {
			String name = method.getName();
			if (name.equals("getConnection") || name.equals("close") || name.equals("destory") || name.equals("release")) {
				continue;
			}
			
			Class<?>[] parameterTypes = method.getParameterTypes();
			if (parameterTypes == null || parameterTypes.length <= 0) {
				if (name.startsWith("get")) {
					Object value = null;
					// The property name drops the get prefix and lowercases the next letter, so
					// getMaxActive prints as maxActive.
					String property = Character.toLowerCase(name.charAt(3)) + name.substring(4);
					
					String temp = property.toLowerCase();
					// Masking matches a substring of the lowercased name, so getters such as
					// getUserName or getJdbcUrl print a placeholder and are never invoked.
					if (temp.indexOf("username") > -1 || temp.indexOf("password") > -1) {
						value = "******";
					} else if (temp.indexOf("url") > -1) {
						value = "jdbc:******";
					} else {
						try {
							// A getter that throws is reported inline with its message, so the
							// rest of the dump still completes.
							value = method.invoke(dataSource, args);
						} catch (Exception e) {
							value = "[Error]: " + e.getMessage();
						}	
					}
					
					buffer.append(property);
					buffer.append(": ");
					buffer.append(value);
					buffer.append("\r\n");
				}
			}
		}
		
		return buffer.toString();
	}
	
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		if (context != null) {
			for (Map.Entry<String, DataSourceWrapper> entry : context.entrySet()) {
				String name = entry.getKey();
				DataSource dataSource = entry.getValue().getDataSource();
					
				buffer.append("<");
				buffer.append(name);
				buffer.append(">");
				buffer.append(toString(dataSource));
				buffer.append("</");
				buffer.append(name);
				buffer.append(">");
			}
		}
		return buffer.toString();
	}
}
