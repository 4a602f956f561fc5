/*
 * Inserts rows from a DataSet into one table by JDBC batching. addBatch prepares a single INSERT
 * with one placeholder per column on its first call, binds each column by its Java type name and
 * queues the row, and executeBatch sends the queue. The prepared statement and the per-column
 * transforms are cached in fields after first use, so every call must pass the same column list in
 * the same order, and tableName and connection must be set before the first addBatch. getInsertSql
 * renders the same row as literal SQL for logging and printing, and delete runs any given SQL on
 * its own statement.
 */
package com.zalsabex.exchange;

import com.zalsabex.exchange.database.Column;
import com.zalsabex.exchange.transform.DataTransform;
import com.zalsabex.exchange.transform.DateTransform;
import com.zalsabex.exchange.transform.NumberTransform;
import com.zalsabex.exchange.transform.StringTransform;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Database data 导入处理器
 */
public class DefaultHandler implements ProcessHandler {

	/**
	 * 表名称
	 */
	private String tableName;
	/**
	 * JDBC连接
	 */
	private Connection connection;
	/**
	 * PreparedStatement
	 */
	private PreparedStatement statement;
	/**
	 * 类型转换操作对象
	 */
	private List<DataTransform> transforms;

	/**
	 * default date
	 */
	private static final Timestamp DEFAULT_TIMESTAMP = new Timestamp(0);
	/**
	 * Logger
	 */
	private static final Logger logger = LoggerFactory.getLogger(DefaultHandler.class);

	/**
	 * 构造器
	 */
	public DefaultHandler() {

	}

	/**
	 * 构造器
	 */
	public DefaultHandler(Connection connection) {
		// Stores the connection used both to prepare the insert and to run delete; the no-argument
		// constructor leaves it null, so setConnection must be called before either.
		this.connection = connection;
	}

	/**
	 * 构造导入的SQL
	 */
	@Override
	public void addBatch(List<Column> columns, DataSet dataSet) throws SQLException {
		int i = 0;
		int size = columns.size();
		String name = null;
		String type = null;
		Column column = null;
		
		// Literal SQL is rendered only when info logging is on, so when it is on, this is where
		// the transforms are first built during batching.
		if (logger.isInfoEnabled()) {
			logger.info(getInsertSql(columns, dataSet));
		}

		// Prepared once per handler and reused afterwards, so the table name and column list come
		// from the first call. Example: columns (id, name) on table t give INSERT INTO t(id, name)
		// values (?, ?).
		if (statement == null) {
			statement = connection.prepareStatement(getPreparedSql(columns));
		}

		// JDBC parameters are 1-based, so column i binds to parameter i + 1, in the same order as
		// the placeholders built by getPreparedSql.
		for (i = 0; i < size; i++) {
			column = columns.get(i);
			name = column.getColumnName();
			type = column.getJavaTypeName();

			// Type matching ignores case, so INT or integer also match. Nullable columns call the
			// DataSet getter with a default value as second argument; non-nullable columns use the
			// one-argument getter.
			if (type.equalsIgnoreCase("boolean") || type.equalsIgnoreCase("Boolean")) {
				if (column.getNullable()) {
					statement.setBoolean(i + 1, dataSet.getBoolean(name, false));
				} else {
					statement.setBoolean(i + 1, dataSet.getBoolean(name));
				}
			} else if (type.equalsIgnoreCase("byte") || type.equalsIgnoreCase("Byte")) {
				if (column.getNullable()) {
					statement.setByte(i + 1, dataSet.getByte(name, (byte) 0));
				} else {
					statement.setByte(i + 1, dataSet.getByte(name));
				}
			} else if (type.equalsIgnoreCase("short") || type.equalsIgnoreCase("Short")) {
				if (column.getNullable()) {
					statement.setShort(i + 1, dataSet.getShort(name, (short) 0));
				} else {
					statement.setShort(i + 1, dataSet.getShort(name));
				}
			} else if (type.equalsIgnoreCase("int") || type.equalsIgnoreCase("Integer")) {
				if (column.getNullable()) {
					statement.setInt(i + 1, dataSet.getInteger(name, 0));
				} else {
					statement.setInt(i + 1, dataSet.getInteger(name));
				}
			} else if (type.equalsIgnoreCase("float") || type.equalsIgnoreCase("Float")) {
				if (column.getNullable()) {
					statement.setFloat(i + 1, dataSet.getFloat(name, (float) 0));
				} else {
					statement.setFloat(i + 1, dataSet.getFloat(name));
				}
			} else if (type.equalsIgnoreCase("double") || type.equalsIgnoreCase("Double")) {
				if (column.getNullable()) {
					statement.setDouble(i + 1, dataSet.getDouble(name, (double) 0));
				} else {
					statement.setDouble(i + 1, dataSet.getDouble(name));
				}
			} else if (type.equalsIgnoreCase("long") || type.equalsIgnoreCase("Long")) {
				if (column.getNullable()) {
					statement.setLong(i + 1, dataSet.getLong(name, (long) 0));
				} else {
					statement.setLong(i + 1, dataSet.getLong(name));
				}
			} else if (type.equalsIgnoreCase("Date") || type.equalsIgnoreCase("Timestamp") || type.equalsIgnoreCase("java.util.Date") || type.equalsIgnoreCase("java.sql.Date") || type.equalsIgnoreCase("java.sql.Timestamp")) {
				if (column.getNullable()) {
					statement.setTimestamp(i + 1, dataSet.getTimestamp(name, DEFAULT_TIMESTAMP));
				} else {
					statement.setTimestamp(i + 1, dataSet.getTimestamp(name));
				}
			} else if (type.equalsIgnoreCase("char") || type.equalsIgnoreCase("String")) {
				if (column.getNullable()) {
					statement.setString(i + 1, dataSet.getString(name, ""));
				} else {
					statement.setString(i + 1, dataSet.getString(name));
				}
			} else {
				// Any other type name, for example BigDecimal, passes the raw value to setObject
				// and leaves the conversion to the driver; nullability is not consulted here.
				statement.setObject(i + 1, dataSet.getValue(name));
			}
		}

		/** 添加到执行队列 */
		statement.addBatch();
	}

	/**
	 * 执行数据PreparedStatement
	 */
	@Override
	public int[] executeBatch() throws SQLException {
		// With no statement yet, that is before any addBatch, nothing is sent and an empty array
		// is returned.
		if (statement != null) {
			int[] result = null;

			// Elapsed time is measured only when debug logging is on; both branches run the same
			// executeBatch.
			if (logger.isDebugEnabled()) {
				long startTime = System.currentTimeMillis();
				result = statement.executeBatch();
				long endTime = System.currentTimeMillis();
				logger.debug("executeBatch.times: " + (endTime - startTime));
			} else {
				result = statement.executeBatch();
			}

			return result;
		}

		return new int[0];
	}

	/**
	 * 删除数据
	 */
	@Override
	public int delete(String sql) throws SQLException {
		// This local Statement shadows the cached PreparedStatement field; it is closed in finally
		// even when executeUpdate throws, and the update count is returned.
		Statement statement = null;

		try {
			statement = connection.createStatement();
			return statement.executeUpdate(sql);
		} finally {
			close(statement);
		}
	}

	/**
	 * 获取要执行的insert sql语句
	 */
	public String getInsertSql(List<Column> columns, DataSet dataSet) throws SQLException {
		// Transforms are built once from the first column list and then reused, indexed in the
		// same order as the columns.
		if (transforms == null) {
			transforms = getTransforms(columns);
		}

		StringBuilder buffer = new StringBuilder();
		buffer.append("INSERT INTO ");
		buffer.append(getTableName());
		buffer.append("(");

		int i = 0;
		int size = columns.size();
		Column column = null;
		DataTransform transform = null;

		// The last column closes the name list and opens the values list.
		for (i = 0; i < size; i++) {
			column = columns.get(i);
			buffer.append(column.getColumnName());

			if (i < size - 1) {
				buffer.append(", ");
			} else {
				buffer.append(") values (");
			}
		}

		// Each value is rendered by its column's transform, so columns (id, name) on table t give
		// INSERT INTO t(id, name) values (<id>, <name>); with each placeholder replaced by the
		// rendered value.
		for (i = 0; i < size; i++) {
			column = columns.get(i);
			transform = transforms.get(i);
			buffer.append(transform.toString(dataSet.getValue(column.getColumnName())));

			if (i < size - 1) {
				buffer.append(", ");
			} else {
				buffer.append(");");
			}
		}

		return buffer.toString();
	}

	/**
	 * 获取传换的处理逻辑
	 */
	public List<DataTransform> getTransforms(List<Column> columns) {
		List<DataTransform> transforms = new ArrayList<DataTransform>(columns.size());

		for (Column column : columns) {
			String type = column.getJavaTypeName();

			// Boolean and every integer and floating-point type name share NumberTransform.
			if (type.equalsIgnoreCase("boolean") || type.equalsIgnoreCase("Boolean") || type.equalsIgnoreCase("byte") || type.equalsIgnoreCase("Byte") || type.equalsIgnoreCase("short") || type.equalsIgnoreCase("Short") || type.equalsIgnoreCase("int") || type.equalsIgnoreCase("Integer") || type.equalsIgnoreCase("float") || type.equalsIgnoreCase("Float") || type.equalsIgnoreCase("double") || type.equalsIgnoreCase("Double") || type.equalsIgnoreCase("long") || type.equalsIgnoreCase("Long")) {
				transforms.add(new NumberTransform());
			} else if (type.equalsIgnoreCase("String")) {
				transforms.add(new StringTransform());
			} else if (type.equalsIgnoreCase("java.util.Date")) {
				transforms.add(new DateTransform());
			} else {
				transforms.add(new StringTransform());
			}
		}

		return transforms;
	}

	/**
	 * 构造PreparedStatement要执行的SQL
	 */
	public String getPreparedSql(List<Column> columns) {
		StringBuilder buffer = new StringBuilder();
		buffer.append("INSERT INTO ");
		buffer.append(getTableName());
		buffer.append("(");

		int i = 0;
		// size is the index of the last column: the loops emit all columns but the last with a
		// trailing comma and placeholder, then the last is appended alone. For three columns a, b,
		// c on table t the result is INSERT INTO t(a, b, c) values (?, ?, ?). An empty list fails
		// at columns.get(0).
		int size = columns.size() - 1;
		Column column = null;

		for (i = 0; i < size; i++) {
			column = columns.get(i);
			buffer.append(column.getColumnName());
			buffer.append(", ");
		}

		// After the loop i equals size, the last index.
		column = columns.get(i);
		buffer.append(column.getColumnName());
		buffer.append(") values (");

		for (i = 0; i < size; i++) {
			buffer.append("?, ");
		}

		buffer.append("?)");

		return buffer.toString();
	}

	/**
	 * 获取 表名称
	 * 
	 * @return
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * 设置 表名称
	 * 
	 * @param tableName: 表名称
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * 获取 JDBC连接
	 * 
	 * @return
	 */
	public Connection getConnection() {
		return connection;
	}

	/**
	 * 设置 JDBC连接
	 * 
	 * @param connection: JDBC连接
	 */
	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	/**
	 * 获取 PreparedStatement
	 * 
	 * @return
	 */
	public PreparedStatement getStatement() {
		return statement;
	}

	/**
	 * 设置 PreparedStatement
	 * 
	 * @param statement: PreparedStatement
	 */
	public void setStatement(PreparedStatement statement) {
		// Replacing the statement changes what addBatch and executeBatch use, since addBatch
		// prepares a new one only while this field is null.
		this.statement = statement;
	}

	/**
	 * Errors from checking or closing are swallowed, and an already closed connection is skipped.
	 */
	public void close(Connection connection) {
		try {
			if (connection != null && !connection.isClosed()) {
				connection.close();
			}
		} catch (SQLException e) {
			// Ignore ...
		}
	}

	/**
	 * Accepts null, and a failed close is ignored, as in the other close methods.
	 */
	public void close(Statement statement) {
		if (statement != null) {
			try {
				statement.close();
			} catch (SQLException e) {
				// Ignore ...
			}
		}
	}

	public void close(ResultSet resultSet) {
		if (resultSet != null) {
			try {
				resultSet.close();
			} catch (SQLException e2) {
				// Ignore ...
			}
		}
	}
}
