package com.zalsabex.exchange.database;

import java.util.List;

/**
 * A table name with its columns (null when the columns were not read).
 */
public class Table {
	private String tableName;
	/**
	 * The given list is stored as it is, not copied.
	 */
	private List<Column> columns;

	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public List<Column> getColumns() {
		return columns;
	}
	public void setColumns(List<Column> columns) {
		this.columns = columns;
	}
}
