/*
 * Walks a JDBC result set row by row for the exporters, pairing it with the column list that
 * describes it; all three setters must be called before next or getValues, and the list must
 * follow the select list's order, since values are read by position.
 */
package com.zalsabex.exchange;

import com.zalsabex.exchange.database.Column;
import com.zalsabex.util.Jdbc;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The rows of a JDBC query; closing it closes the result set and the statement.
 */
public class SqlQueryResultSet extends QueryResultSet {

	private PreparedStatement statement;
	private ResultSet resultSet;
	/**
	 * Read by position: entry i describes result column i + 1.
	 */
	private List<Column> columns;

	@Override
	public List<Column> getColumns() {
		return columns;
	}

	@Override
	public boolean next() throws Exception {
		return resultSet.next();
	}

	/**
	 * The current row in column order; date and time columns come as java.util.Date.
	 */
	@Override
	public List<Object> getValues() throws Exception {
		List<Object> values = new ArrayList<Object>(columns.size());
		for (int i = 0; i < columns.size(); i++) {
			if ("java.util.Date".equals(columns.get(i).getJavaTypeName())) {
				// Every date, time or timestamp column is read through getTimestamp, so all of
				// them come out as one type; SQL NULL stays null.
				Timestamp timestamp = resultSet.getTimestamp(i + 1);
				values.add(timestamp != null ? new Date(timestamp.getTime()) : null);
			} else {
				values.add(resultSet.getObject(i + 1));
			}
		}
		return values;
	}

	@Override
	public void close() {
		Jdbc.close(resultSet);
		Jdbc.close(statement);
	}

	public void setStatement(PreparedStatement statement) {
		this.statement = statement;
	}

	public void setResultSet(ResultSet resultSet) {
		this.resultSet = resultSet;
	}

	public void setColumns(List<Column> columns) {
		this.columns = columns;
	}
}
