/*
 * Holds a table name and an ordered map of column names to values, which the getSql(String) this
 * class defers to turns into Insert or Update text. getParameters hands out the map's values in
 * the same order, so the placeholders and the values line up. execute passes the whole object to
 * DaoUtil.execute and rethrows any SQLException as the unchecked DAOException.
 */
package com.zalsabex.dbc;

import com.zalsabex.dbc.util.DaoUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The table name and the named properties, in insertion order, that Insert and Update turn into
 * SQL. A Map bean gives its entries, any other bean its getters; null values only when nullable.
 */
public abstract class AbstractExecutable implements Executable {
	private String tableName;
	/**
	 * A LinkedHashMap keeps insertion order, and getParameters relies on that order; setProperties
	 * can swap in any map, and then the order is whatever that map gives.
	 */
	private Map<String, Object> properties = new LinkedHashMap<String, Object>();

	public AbstractExecutable(String tableName) {
		this.tableName = tableName;
	}

	public AbstractExecutable(String tableName, Object bean, boolean nullable) {
		this(tableName);
		if (bean instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) bean).entrySet()) {
				if (nullable || entry.getValue() != null) {
					set(entry.getKey().toString(), entry.getValue());
				}
			}
		} else {
			try {
				// A bean that is not a Map is read by ExecutableFactory.create into this object;
				// any exception from it comes out as a DAOException.
				ExecutableFactory.create(this, bean, nullable);
			} catch (Exception e) {
				throw new DAOException(e);
			}
		}
	}

	@Override
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	@Override
	public String getTableName() {
		return tableName;
	}
	@Override
	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}
	@Override
	public Map<String, Object> getProperties() {
		return properties;
	}
	@Override
	public Executable set(String name, Object value) {
		// Setting a name again replaces its value but keeps its first position in the map, so the
		// order of the parameters does not change.
		properties.put(name, value);
		return this;
	}
	@Override
	public Executable remove(String name) {
		properties.remove(name);
		return this;
	}
	@Override
	public Object[] getParameters() {
		// The values come in map iteration order, which must match the column order that getSql
		// writes.
		return properties.values().toArray();
	}
	@Override
	public String getSql() {
		return getSql(tableName);
	}
	@Override
	public int execute(Connection connection) {
		try {
			return DaoUtil.execute(connection, this);
		} catch (SQLException e) {
			throw new DAOException(e);
		}
	}
	@Override
	public void clear() {
		properties.clear();
	}
}
