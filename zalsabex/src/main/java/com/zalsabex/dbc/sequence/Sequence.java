package com.zalsabex.dbc.sequence;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A named sequence kept in a table: one row per sequence, its name in columnName and its current
 * value in columnValue.
 */
public abstract class Sequence {
	private String tableName;
	private String columnName;
	private String columnValue;
	private String sequenceName;

	/**
	 * The table, column and sequence names are stored as given, with no checks.
	 */
	protected Sequence(String tableName, String columnName, String columnValue, String sequenceName) {
		this.tableName = tableName;
		this.columnName = columnName;
		this.columnValue = columnValue;
		this.sequenceName = sequenceName;
	}

	/**
	 * Runs on the caller's connection; this class never opens or closes one.
	 */
	public abstract long next(Connection connection) throws SQLException;

	public String getTableName() {
		return tableName;
	}
	public String getColumnName() {
		return columnName;
	}
	public String getColumnValue() {
		return columnValue;
	}
	public String getSequenceName() {
		return sequenceName;
	}
}
