package com.zalsabex.dbc.datasource;

import com.zalsabex.dbc.util.DaoUtil;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Hands out connections of the default data source of the manager that DataSourceInitlet sets.
 */
public class ConnectionManager {
	private static DataSourceManager dataSourceManager;

	public static void setDataSourceManager(DataSourceManager manager) {
		dataSourceManager = manager;
	}

	public static Connection getConnection() throws SQLException {
		// The field is read once, so the null check and the call use the same manager even if
		// disconnect runs meanwhile.
		DataSourceManager manager = dataSourceManager;
		if (manager == null) {
			throw new SQLException("No data source manager, call DataSourceInitlet.init() first.");
		}
		return manager.getConnection();
	}

	public static void close(Connection connection) {
		DaoUtil.close(connection);
	}

	/**
	 * Closes the data sources of the current manager and forgets it.
	 */
	public static void disconnect() {
		DataSourceManager manager = dataSourceManager;
		// Cleared before closing, so later getConnection calls throw instead of reaching a closing
		// manager.
		dataSourceManager = null;
		if (manager != null) {
			manager.close();
		}
	}
}
