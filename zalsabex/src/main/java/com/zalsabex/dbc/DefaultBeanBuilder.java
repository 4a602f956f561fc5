/*
 * Builds one object of the given type from the current row of a ResultSet by calling its public
 * one-argument setters. The text after 'set' in each setter's name, upper-cased, is used as the
 * column label and read with the getter matching the setter's parameter type. Setters of other
 * types, missing columns and failing calls are logged and skipped, so a partly filled object is
 * still returned.
 */
package com.zalsabex.dbc;

import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultBeanBuilder<T> implements BeanBuilder<T> {
	private static final Logger logger = LoggerFactory.getLogger(DefaultBeanBuilder.class);

	/**
	 * Target type; newInstance needs it to have an accessible no-arg constructor.
	 */
	private Class<T> type;

	public DefaultBeanBuilder(Class<T> type) {
		this.type = type;
	}

	@Override
	public T build(ResultSet resultSet) throws SQLException {
		String name = null;
		Object value = null;
		Class<?> parameters[] = null;
		Method[] methods = type.getMethods();
		T t = null;
		try {
			t = type.newInstance();
		} catch (Exception e) {
			logger.warn(e.getMessage());
		}
		// An instantiation failure is only logged above and then reported here as an SQLException.
		if (t == null) {
			throw new SQLException("Can't instance class: " + type.getName());
		}
		for (int i = 0; i < methods.length; i++) {
			name = methods[i].getName();
			if (name.startsWith("set") == false || name.length() <= 3) {
				continue;
			}
			try {
				// setUserName reads the column label USERNAME; JDBC matches labels
				// case-insensitively, but a column named USER_NAME would not match.
				name = name.substring(3).toUpperCase();
				parameters = methods[i].getParameterTypes();
				if (parameters != null && parameters.length == 1) {
					Class<?> clazz = parameters[0];
					value = null;
					if (clazz.equals(String.class)) {
						value = resultSet.getString(name);
					} else if (clazz.equals(Integer.class) || clazz.equals(int.class)) {
						// SQL NULL leaves the setter uncalled (wasNull below), so a wrapper stays
						// null and a primitive keeps its default.
						value = resultSet.getInt(name);
					} else if (clazz.equals(Float.class) || clazz.equals(float.class)) {
						value = resultSet.getFloat(name);
					} else if (clazz.equals(Double.class) || clazz.equals(double.class)) {
						value = resultSet.getDouble(name);
					} else if (clazz.equals(Long.class) || clazz.equals(long.class)) {
						value = resultSet.getLong(name);
					} else if (clazz.equals(java.sql.Date.class)) {
						// java.sql.Date and java.sql.Time are read as a timestamp and rebuilt from
						// its milliseconds.
						java.sql.Timestamp timestamp = resultSet.getTimestamp(name);
						if (timestamp != null) {
							value = new java.sql.Date(timestamp.getTime());
						}
					}
					// 时间的类型
					else if (clazz.equals(java.sql.Time.class)) {
						java.sql.Timestamp timestamp = resultSet.getTimestamp(name);
						if (timestamp != null) {
							value = new java.sql.Time(timestamp.getTime());
						}
					} else if (clazz.equals(java.sql.Timestamp.class)) {
						value = resultSet.getTimestamp(name);
					} else if (clazz.equals(java.util.Date.class)) {
						// A Timestamp is passed to a java.util.Date setter; Timestamp is a
						// subclass of it, so invoke accepts it.
						value = resultSet.getTimestamp(name);
					} else {
						value = null;
					}
					if (value != null && !resultSet.wasNull()) {
						methods[i].invoke(t, value);
					}
				}
			} catch (Exception e) {
				logger.warn(e.getMessage());
			}
		}

		return t;
	}
}
