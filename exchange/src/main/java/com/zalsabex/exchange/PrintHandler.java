/*
 * Prints each row to standard output as a literal INSERT statement built with the inherited cached
 * transforms, instead of batching it; execute always returns true.
 */
package com.zalsabex.exchange;

import com.zalsabex.exchange.database.Column;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * Print to console handler.
 */
public class PrintHandler extends DefaultHandler {

	/**
	 * 构造器
	 */
	public PrintHandler() {
		
	}

	/**
	 * 构造器
	 * 
	 * @param connection
	 */
	public PrintHandler(Connection connection) {
		super(connection);
	}

	public boolean execute(List<Column> columns, DataSet dataSet) throws SQLException {
		System.out.println(getInsertSql(columns, dataSet));
		return true;
	}
}
