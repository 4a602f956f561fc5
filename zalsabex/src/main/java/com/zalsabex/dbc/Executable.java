/*
 * Contract for a SQL statement bound to one table and built from named property values, which
 * yields its SQL text and parameter array and runs on a connection supplied by the caller.
 */
package com.zalsabex.dbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public interface Executable {

	public void setTableName(String tableName);

	public String getTableName();

	public void setProperties(Map<String, Object> properties);

	public Map<String, Object> getProperties();

	public Executable set(String name, Object value);

	public Executable remove(String name);

	public Object[] getParameters();

	public String getSql();

	public String getSql(String type);

	public int execute(Connection connection) throws SQLException;

	public void clear();
}
