package com.zalsabex.dbc;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Builds one bean from the current row of a result set.
 */
public interface BeanBuilder<T> {
	/**
	 * resultSet is already on the row to read. An SQLException passes to the caller.
	 */
	public T build(ResultSet resultSet) throws SQLException;
}
