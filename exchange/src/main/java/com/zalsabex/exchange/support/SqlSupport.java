/*
 * Runs one SQL query and returns the open statement, the result set and the column list together
 * in a SqlQueryResultSet. The caller reads the rows and must close the statement and result set.
 * For MySQL, the statement is set to stream rows before the query runs. If setup throws
 * SQLException, whatever was opened is closed and the exception is rethrown.
 */
package com.zalsabex.exchange.support;

import com.zalsabex.exchange.SqlQueryResultSet;
import com.zalsabex.exchange.database.Column;
import com.zalsabex.exchange.database.Database;
import com.zalsabex.exchange.database.Table;
import com.zalsabex.exchange.database.dialect.Dialect;
import com.zalsabex.util.Jdbc;
import com.zalsabex.exchange.util.MemInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SqlSupport
{
	private static final Logger logger = LoggerFactory.getLogger(SqlSupport.class);
	
	public static SqlQueryResultSet query(Connection connection, String sql) throws SQLException
	{
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		try
		{
			MemInfo.env();

			Dialect dialect = Database.getDialect(connection);
			// MySQL's driver streams rows only on a forward-only, read-only statement, so these
			// flags go together with setFetchSize below.
			statement = connection.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

			if("mysql".equalsIgnoreCase(dialect.getName()))
			{
				setFetchSize(statement);
			}

			// Only executeQuery is timed; reading the rows later is not included.
			long t1 = System.currentTimeMillis();
			resultSet = statement.executeQuery();
			long t2 = System.currentTimeMillis();

			logger.info("query.time: {} ms", (t2 - t1));

			//获取数据表结构信息
			ResultSetMetaData metaData = resultSet.getMetaData();
			// The dialect builds the column descriptions from the result set metadata; the caller
			// uses this list to interpret each row.
			Table table = dialect.getTable(metaData);

			List<Column> columns = table.getColumns();

			if(logger.isDebugEnabled())
			{
				int i = 0;

				for(Column column: columns)
				{
					logger.debug("{}: {}, dataType: {}, javaTypeName: {}", i, column.getColumnName(), column.getDataType(), column.getJavaTypeName());
					i++;
				}
			}

			SqlQueryResultSet sqlQueryResultSet = new SqlQueryResultSet();
			sqlQueryResultSet.setStatement(statement);
			sqlQueryResultSet.setResultSet(resultSet);
			sqlQueryResultSet.setColumns(columns);

			return sqlQueryResultSet;
		}
		catch(SQLException e)
		{
			// These are closed only on failure; on success the returned object owns them.
			Jdbc.close(resultSet);
			Jdbc.close(statement);

			throw e;
		}
	}

	//使用流式查询
	private static void setFetchSize(Statement statement)
	{
		try
		{
			//流式查询
			statement.setFetchSize(Integer.MIN_VALUE);
			logger.info("Statement.setFetchSize: Integer.MIN_VALUE");
		}
		catch(SQLException e)
		{
			logger.error(e.getMessage(), e);

			try
			{
				statement.setFetchSize(0);
				logger.info("Statement.setFetchSize: 0");
			}
			catch(SQLException e2)
			{
				logger.error(e2.getMessage(), e2);
			}
		}
	}
}
