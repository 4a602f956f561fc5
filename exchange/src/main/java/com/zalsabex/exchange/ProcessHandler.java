package com.zalsabex.exchange;

import com.zalsabex.exchange.database.Column;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

/**
 * 导入处理
 */
public interface ProcessHandler {
	
	/**
	 * 数据添加bach
	 * 
	 * @param columns
	 * @param dataSet
	 * @throws SQLException
	 */
	public void addBatch(List<Column> columns, DataSet dataSet) throws SQLException;

	/**
	 * 执行数据bach
	 */
	public int []executeBatch() throws SQLException;

	/**
	 * The table name must be set before addBatch, because it is built into the prepared SQL.
	 */
	public void setTableName(String tableName);

	public String getTableName();

	public void setConnection(Connection connection);

	public Connection getConnection();

	public PreparedStatement getStatement();

	/**
	 * 删除数据
	 * @param sql
	 * @return
	 * @throws SQLException
	 */
	int delete(String sql) throws SQLException;
}
