/*
 * Hands out ids in blocks reserved from one row of a sequence table, keyed by sequence name. next
 * serves ids from the in-memory block under a lock and calls getNextValue only when the block is
 * used up. getNextValue raises the stored value by the block size with a conditional update and
 * retries when another writer changed it first. getQuery and getInsert build the select and the
 * first-row insert it relies on.
 */
package com.zalsabex.dbc.sequence;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * AutoIncrement 针对数据库自增类型的一个实现。
 * 通过序列表保存当前值，每次按cacheSize批量分配。
 *
 */
public class AutoIncrement extends Sequence {

	private final static Logger logger = LoggerFactory.getLogger(AutoIncrement.class);

	/**
	 * Last id of the current block. Both this and nextId start at 0, so the first call to next
	 * reserves a block.
	 */
	private long maxId = 0;
	private long nextId = 0;
	private int cacheSize = 64;

	/**
	 * Guards maxId and nextId so that concurrent next calls on this instance never return the same
	 * id from one block.
	 */
	private Object lock = new Object();

	protected AutoIncrement(String tableName, String columnName, String columnValue, String sequenceName, int cacheSize) {
		super(tableName, columnName, columnValue, sequenceName);
		this.cacheSize = cacheSize;
	}

	/**
	 * 获取当前AutoIncrement的下一个值
	 * 
	 * @param connection Connection
	 * 
	 * @return 成功返回long
	 */
	@Override
	public long next(Connection connection) throws SQLException {
		synchronized (lock) {
			// With cacheSize 64 and the stored value going from 0 to 64, nextId becomes 64 - 64 +
			// 1 = 1 and maxId becomes 64. Later calls return 2 to 64, and the call after that
			// reserves 65 to 128.
			if (nextId >= maxId) {
				nextId = (getNextValue(connection, cacheSize) - cacheSize + 1);
				maxId = (nextId + cacheSize - 1);
			} else {
				nextId++;
			}
			return nextId;
		}
	}

	/**
	 * 获取当前AutoIncrement对应表的下一个序列值
	 * 
	 * @param connection Connection
	 * @param size       一次性要处理的数
	 * 
	 * @return 成功返回更新后的序列值，如果数据一开始不存在，则会新建一条记录并返回更新后的值
	 */
	public long getNextValue(Connection connection, int size) throws SQLException {
		String query = getQuery();

		ResultSet resultSet = null;
		Statement statement = null;
		try {
			int count = 0;
			long value = 0;
			statement = connection.createStatement();
			while (true) {
				// Gives up once 64 read-update rounds have all failed to update a row.
				if (count++ >= 64) {
					throw new RuntimeException("getNextValue() failed after executing an update: " + count);
				}
				logger.debug(query);
				try {
					resultSet = statement.executeQuery(query);
					// A missing row is created with value 0 so the update below has a row to
					// match.
					if (!resultSet.next()) {
						statement.executeUpdate(getInsert(0));
						value = 0l;
					} else {
						value = resultSet.getLong(1);
					}
				} finally {
					if (null != resultSet) {
						try {
							resultSet.close();
						} catch (SQLException ignore) {
						}
					}
				}

				// optimistic update: only succeeds if the value is unchanged
				StringBuilder update = new StringBuilder("update ");
				update.append(getTableName());
				update.append(" set ");
				update.append(getColumnValue());
				update.append("=");
				update.append(value + size);
				update.append(" where ");
				update.append(getColumnName());
				update.append("='");
				update.append(getSequenceName());
				update.append("'");
				update.append(" and ");
				update.append(getColumnValue());
				update.append("=");
				update.append(value);

				// When no row matched, the stored value changed after the select, so the loop
				// reads it again. Otherwise value + size is the new stored value and the top of
				// the reserved block.
				int rows = statement.executeUpdate(update.toString());
				if (rows > 0) {
					return value + size;
				}
			}
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException ignored) {
				}
			}
		}
	}

	/**
	 * Selects the stored value of this sequence's row, with the sequence name quoted as a string
	 * literal.
	 */
	public String getQuery() {
		StringBuilder buffer = new StringBuilder("select ");
		buffer.append(getColumnValue());
		buffer.append(" from ");
		buffer.append(getTableName());
		buffer.append(" where ");
		buffer.append(getColumnName());
		buffer.append("='");
		buffer.append(getSequenceName());
		buffer.append("'");
		return buffer.toString();
	}

	/**
	 * Builds the insert that creates the sequence row with the given starting value.
	 */
	public String getInsert(long value) {
		StringBuilder buffer = new StringBuilder("insert into ");
		buffer.append(getTableName());
		buffer.append(" (");
		buffer.append(getColumnName());
		buffer.append(", ");
		buffer.append(getColumnValue());
		buffer.append(") values (");
		buffer.append("'");
		buffer.append(getSequenceName());
		buffer.append("', ");
		buffer.append(value);
		buffer.append(")");
		return buffer.toString();
	}

	public int getCacheSize() {
		return cacheSize;
	}

	public void setCacheSize(int cacheSize) {
		this.cacheSize = cacheSize;
	}

}
