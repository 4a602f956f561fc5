/*
 * Bridges Java objects and JDBC: it runs parameterized updates, binds values onto a
 * PreparedStatement, builds an "and"-joined condition string from a map or a bean's getters with
 * the matching flat parameter list, and copies result-set columns into a bean through its setters.
 * getColumnName is the one naming rule used both ways: getWhereClause turns property names into
 * columns with it, and getBean turns setter names into columns with it. getWhereClause and
 * getParameters(Map) must walk the same entries in the same order so that each "?" lines up with
 * its value. The close helpers swallow SQLException so they can run inside finally blocks.
 */
package com.zalsabex.dbc.util;

import com.zalsabex.dbc.Executable;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DaoUtil {
	/**
	 * Named after java.sql.Statement rather than this class, so the SQL debug output is switched
	 * on through that logger name's level.
	 */
	private static final Logger logger = LoggerFactory.getLogger("java.sql.Statement");
	/**
	 * Shared zero-length argument array passed to Method.invoke for no-argument getters.
	 */
	private static final Object[] EMPTY_PARAMETERS = new Object[0];

	/**
	 * Demo entry point: "eventId" prints as "event_id", and the map yields one "= ?" clause per
	 * scalar and "d in (?, ?, ?)" for the three-element array, in HashMap order.
	 */
	public static void main(String[] args) {
		System.out.println(getColumnName("eventId"));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("a", 1);
		map.put("b", 2);
		map.put("c", "'asdfa'");
		map.put("d", new int[] { 1, 2, 3 });
		try {
			System.out.println(getWhereClause(map));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes the SQL and parameters from the Executable and delegates to the overload below.
	 */
	public static int execute(Connection connection, Executable executable) throws SQLException {
		String sql = executable.getSql();
		Object[] parameters = executable.getParameters();

		return execute(connection, sql, parameters);
	}

	/**
	 * Builds the three debug strings only when debug is enabled, so their cost is skipped
	 * otherwise. It then prepares, binds and runs executeUpdate, returning the affected row count.
	 * The statement is closed in finally even when binding or execution throws; the connection
	 * stays open and belongs to the caller.
	 */
	public static int execute(Connection connection, String sql, Object[] parameters) throws SQLException {
		int rows = 0;
		PreparedStatement statement = null;

		if (logger.isDebugEnabled()) {
			logger.debug("sql: {}", sql);
			logger.debug("parameters: {}", SQL.toString(parameters));
			logger.debug("execute: {}", setParameter(sql, parameters));
		}

		try {
			statement = connection.prepareStatement(sql);
			setParameter(statement, parameters);

			rows = statement.executeUpdate();
			logger.debug("update.rows: {}", rows);

			return rows;
		} finally {
			close(statement);
		}
	}

	/**
	 * String-returning overload; execute calls it only to build a debug log line.
	 */
	public static String setParameter(String sql, Object ... parameters) {
		return SQL.setParameter(sql, parameters);
	}

	/**
	 * Binds by 1-based JDBC index, so parameters[0] goes to the first "?". A null or empty array
	 * binds nothing. A null element goes through setObject with null. java.sql.Date, Time and
	 * java.util.Date are all sent as a Timestamp of the same epoch milliseconds. Timestamp is not
	 * a java.sql.Date or Time, so it reaches its own branch before the java.util.Date check.
	 * Primitive arrays and String[] go to setObject unchanged, like the final fallback, leaving
	 * the conversion to the driver.
	 */
	public static void setParameter(PreparedStatement statement, Object ... parameters) throws SQLException {
		if (parameters == null || parameters.length < 1)
			return;
		else for (int i = 0; i < parameters.length; i++) {
			Object value = parameters[i];

			if (value == null) {
				statement.setObject(i + 1, null);
			} else if (value instanceof String) {
				statement.setString(i + 1, (String) value);
			} else if (value instanceof Integer) {
				statement.setInt(i + 1, (Integer) value);
			} else if (value instanceof Float) {
				statement.setFloat(i + 1, (Float) value);
			} else if (value instanceof Double) {
				statement.setDouble(i + 1, (Double) value);
			} else if (value instanceof Long) {
				statement.setLong(i + 1, (Long) value);
			} else if (value instanceof Date) {
				java.util.Date date = (java.util.Date) value;
				statement.setTimestamp(i + 1, new Timestamp(date.getTime()));
			} else if (value instanceof Time) {
				java.util.Date date = (java.util.Date) value;
				statement.setTimestamp(i + 1, new Timestamp(date.getTime()));
			} else if (value instanceof Timestamp) {
				statement.setTimestamp(i + 1, (Timestamp) value);
			} else if (value instanceof java.util.Date) {
				java.util.Date date = (java.util.Date) value;
				statement.setTimestamp(i + 1, new Timestamp(date.getTime()));
			} else if (value instanceof boolean[]) {
				statement.setObject(i + 1, value);
			} else if (value instanceof byte[]) {
				statement.setObject(i + 1, value);
			} else if (value instanceof short[]) {
				statement.setObject(i + 1, value);
			} else if (value instanceof int[]) {
				statement.setObject(i + 1, value);
			} else if (value instanceof float[]) {
				statement.setObject(i + 1, value);
			} else if (value instanceof double[]) {
				statement.setObject(i + 1, value);
			} else if (value instanceof long[]) {
				statement.setObject(i + 1, value);
			} else if (value instanceof char[]) {
				statement.setObject(i + 1, value);
			} else if (value instanceof String[]) {
				statement.setObject(i + 1, value);
			} else {
				statement.setObject(i + 1, value);
			}
		}
	}

	/**
	 * Returns only the condition text, without the "where" keyword; a null argument or no entries
	 * gives "". Map keys are taken with toString. Any other object is read through getProperties,
	 * so its null-valued getters produce no clause. Example: {eventId=5, type=[1,2]} gives
	 * "event_id = ? and type in (?, ?)". An empty array or collection gives "name in ()".
	 */
	public static String getWhereClause(Object object) throws Exception {
		if (object == null) return "";

		Map<String, Object> params = null;
		if (object instanceof Map) {
			Map<?, ?> map = (Map<?, ?>) object;
			// Keeps the caller's map order, the order getParameters(Map) walks.
			params = new LinkedHashMap<String, Object>();
			for (Map.Entry<?, ?> entry : map.entrySet()) {
				params.put(entry.getKey().toString(), entry.getValue());
			}
		} else {
			params = getProperties(object);
		}

		// Set after the first clause, so " and " is written only between clauses.
		boolean flag = false;
		StringBuilder sql = new StringBuilder();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			String name = getColumnName(entry.getKey());
			Object value = entry.getValue();

			if (flag) {
				sql.append(" and ");
			} else {
				flag = true;
			}

			// A null value gives "name = ?", as getParameters binds null for it.
			if (value != null && (value.getClass().isArray() || value instanceof Collection<?>)) {
				sql.append(name);
				sql.append(" in (");
				// Counts arrays and collections alike, so the number of placeholders equals the
				// number of values getParameters(Map) flattens out of the same entry.
				int size = getLength(value);
				for (int i = 0; i < size; i++) {
					if (i > 0) {
						sql.append(", ");
					}
					sql.append("?");
				}
				sql.append(")");
			} else {
				sql.append(name);
				sql.append(" = ?");
			}
		}

		return sql.toString();
	}

	/**
	 * Flattens the values in map iteration order: a null stays one element, arrays are expanded
	 * through reflection (primitive elements come back boxed), and collections are added element
	 * by element. Example: {a=1, d=int[]{1,2,3}} gives [1, 1, 2, 3]. For a bean, pass the
	 * getProperties result here so the order matches the clause getWhereClause built from it.
	 */
	public static Object[] getParameters(Map<String, Object> map) {
		List<Object> list = new ArrayList<Object>();

		for (Map.Entry<String, Object> entry : map.entrySet()) {
			Object value = entry.getValue();
			if (value == null) {
				list.add(value);
			} else if (value.getClass().isArray()) {
				int length = Array.getLength(value);
				for (int i = 0; i < length; i++) {
					list.add(Array.get(value, i));
				}
			} else if (value instanceof Collection<?>) {
				list.addAll((Collection<?>) value);
			} else {
				list.add(value);
			}
		}

		Object[] params = new Object[list.size()];
		list.toArray(params);

		return params;
	}

	/**
	 * Only called after an isArray or Collection check; Array.getLength would throw
	 * IllegalArgumentException for any other object.
	 */
	private static int getLength(Object value) {
		if (value instanceof Collection<?>) {
			return ((Collection<?>) value).size();
		}
		return Array.getLength(value);
	}

	/**
	 * A null collection gives an empty array; otherwise the elements are copied in the
	 * collection's iteration order.
	 */
	public static Object[] getParameters(Collection<?> list) {
		if (list == null) return new Object[0];

		Object[] params = new Object[list.size()];
		list.toArray(params);

		return params;
	}

	/**
	 * Collects every public no-argument method whose name is "get" plus at least one character,
	 * except getClass, invokes it, and keeps only non-null results. The key is the rest of the
	 * name with its first letter lowercased, so getEventId becomes eventId. Entries follow the
	 * order of getMethods(), and the LinkedHashMap keeps that order for later walks. Exceptions
	 * thrown by a getter propagate to the caller.
	 */
	public static Map<String, Object> getProperties(Object bean) throws Exception {
		String name = null;
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		Method[] methods = bean.getClass().getMethods();
		Class<?>[] parameterTypes = null;

		for (int i = 0; i < methods.length; i++) {
			name = methods[i].getName();
			parameterTypes = methods[i].getParameterTypes();

			// The length check guarantees that charAt(3) exists below.
			if (!name.equals("getClass") && name.startsWith("get") && name.length() > 3 && parameterTypes.length < 1) {
				Object value = methods[i].invoke(bean, EMPTY_PARAMETERS);
				if (value != null) {
					name = Character.toLowerCase(name.charAt(3)) + name.substring(4);
					map.put(name, value);
				}
			}
		}

		return map;
	}

	/**
	 * Any case of "id" returns "id". Otherwise only the part after the last '.' is converted and
	 * the prefix is put back unchanged, e.g. "e.eventId" gives "e.event_id". Each uppercase letter
	 * not at index 0 gets an underscore, so "userID" gives "user_i_d". After a dot the first
	 * letter is past index 0, so "e.EventId" gives "e._event_id".
	 */
	public static String getColumnName(String name) {
		if (name.equalsIgnoreCase("id")) return "id";

		char c;
		int length = name.length();
		int start = name.lastIndexOf('.');
		StringBuilder buffer = new StringBuilder();

		if (start < 0) start = -1;
		for (int i = start + 1; i < length; i++) {
			c = name.charAt(i);

			// Only a name without a dot starts at index 0, so the identifier-start test applies
			// only there; after a dot, only the identifier-part test is applied.
			if (i == 0 && !Character.isJavaIdentifierStart(c)) {
				buffer.setLength(0);
				break;
			} else if (!Character.isJavaIdentifierPart(c)) {
				buffer.setLength(0);
				break;
			} else if (i > 0 && Character.isUpperCase(c)) {
				buffer.append("_");
				buffer.append(Character.toLowerCase(c));
			} else {
				buffer.append(Character.toLowerCase(c));
			}
		}

		// An empty name, a disallowed character, or nothing after the last dot ("a.") all end up
		// here with an empty buffer.
		if (buffer.length() < 1) {
			buffer.append("__unknown_column__");
		} else if (start >= 0) {
			buffer.insert(0, name.substring(0, start + 1));
		}

		return buffer.toString();
	}

	/**
	 * Fills the bean from the result set's current row; the caller must have positioned the
	 * cursor. Each public one-argument method starting with "set" names a column through
	 * getColumnName, and that column is read as the setter's parameter type. A setter with no
	 * matching column makes the by-name read throw SQLException. An unsupported parameter type
	 * throws RuntimeException. A failing setter is logged at warn and rethrown.
	 */
	public static <T> T getBean(ResultSet resultSet, T bean) throws Exception {
		Class<?> type = bean.getClass();
		Method[] methods = type.getMethods();
		Object[] params = new Object[1];

		for (Method method : methods) {
			String name = method.getName();
			Class<?>[] parameterTypes = method.getParameterTypes();

			if (!name.startsWith("set") || parameterTypes == null || parameterTypes.length != 1) {
				continue;
			}

			Class<?> targetType = parameterTypes[0];
			// The first letter is uppercased because getColumnName adds underscores only after
			// index 0, so setEventId gives "EventId" and then "event_id".
			String fieldName = Character.toUpperCase(name.charAt(3)) + name.substring(4);
			String columnName = getColumnName(fieldName);

			Object value = getValue(resultSet, columnName, targetType);
			// Null comes from SQL NULL for boxed, String and date types, or from an unusable enum
			// ordinal, and leaves the field untouched. Primitive setters still receive 0 or false.
			if (value == null) continue;

			params[0] = value;
			try {
				method.invoke(bean, params);
			} catch (Exception e) {
				logger.warn(e.getMessage());
				throw e;
			}
		}
		return bean;
	}

	/**
	 * Dispatches on the target type. Primitives are read directly, so SQL NULL gives the driver's
	 * 0 or false. Boxed types call wasNull right after the read on the same column and return null
	 * for SQL NULL. Types that match no branch throw RuntimeException.
	 */
	public static Object getValue(ResultSet resultSet, int columnIndex, Class<?> type) throws SQLException {
		if (type == int.class) {
			return resultSet.getInt(columnIndex);
		} else if (type == float.class) {
			return resultSet.getFloat(columnIndex);
		} else if (type == double.class) {
			return resultSet.getDouble(columnIndex);
		} else if (type == long.class) {
			return resultSet.getLong(columnIndex);
		} else if (type == byte.class) {
			return resultSet.getByte(columnIndex);
		} else if (type == short.class) {
			return resultSet.getShort(columnIndex);
		} else if (type == boolean.class) {
			return resultSet.getBoolean(columnIndex);
		} else if (type == char.class) {
			// A primitive char takes the first character of the text, or '\0' when the value is
			// null or empty.
			String value = resultSet.getString(columnIndex);
			if (value != null && value.length() > 0) {
				return value.charAt(0);
			} else {
				return (char) 0;
			}
		} else if (type == Integer.class) {
			int i = resultSet.getInt(columnIndex);
			if (!resultSet.wasNull()) {
				return i;
			} else {
				return null;
			}
		} else if (type == Float.class) {
			float f = resultSet.getFloat(columnIndex);
			if (!resultSet.wasNull()) {
				return new Float(f);
			} else {
				return null;
			}
		} else if (type == Double.class) {
			double d = resultSet.getDouble(columnIndex);
			if (!resultSet.wasNull()) {
				return new Double(d);
			} else {
				return null;
			}
		} else if (type == Long.class) {
			long l = resultSet.getLong(columnIndex);
			if (!resultSet.wasNull()) {
				return l;
			} else {
				return null;
			}
		} else if (type == Byte.class) {
			byte b = resultSet.getByte(columnIndex);
			if (!resultSet.wasNull()) {
				return b;
			} else {
				return null;
			}
		} else if (type == Short.class) {
			short s = resultSet.getShort(columnIndex);
			if (!resultSet.wasNull()) {
				return s;
			} else {
				return null;
			}
		} else if (type == Boolean.class) {
			boolean b = resultSet.getBoolean(columnIndex);
			if (!resultSet.wasNull()) {
				return b;
			} else {
				return null;
			}
		} else if (type == Character.class) {
			String value = resultSet.getString(columnIndex);
			if (value != null && value.length() > 0) {
				return value.charAt(0);
			} else {
				return null;
			}
		} else if (type == String.class) {
			return resultSet.getString(columnIndex);
		} else if (type == java.sql.Date.class) {
			return resultSet.getDate(columnIndex);
		} else if (type == java.sql.Time.class) {
			return resultSet.getTime(columnIndex);
		} else if (type == java.sql.Timestamp.class) {
			return resultSet.getTimestamp(columnIndex);
		} else if (java.util.Date.class.isAssignableFrom(type)) {
			return resultSet.getTimestamp(columnIndex);
		} else if (type.isEnum()) {
			// The column holds the constant's ordinal.
			int enu = resultSet.getInt(columnIndex);
			try {
				// The int indexes getEnumConstants, so 2 gives the third constant; a negative or
				// too-large ordinal throws inside the try and yields null.
				return resultSet.wasNull() ? null : type.getEnumConstants()[enu];
			} catch (Exception e) {
				return null;
			}
		} else {
			throw new RuntimeException("UnknownTypeException: " + type.getName());
		}
	}

	/**
	 * Same dispatch as the index overload, but by column label; getBean uses this one.
	 */
	public static Object getValue(ResultSet resultSet, String columnName, Class<?> type) throws SQLException {
		if (type == int.class) {
			return resultSet.getInt(columnName);
		} else if (type == float.class) {
			return resultSet.getFloat(columnName);
		} else if (type == double.class) {
			return resultSet.getDouble(columnName);
		} else if (type == long.class) {
			return resultSet.getLong(columnName);
		} else if (type == byte.class) {
			return resultSet.getByte(columnName);
		} else if (type == short.class) {
			return resultSet.getShort(columnName);
		} else if (type == boolean.class) {
			return resultSet.getBoolean(columnName);
		} else if (type == char.class) {
			String value = resultSet.getString(columnName);
			if (value != null && value.length() > 0) {
				return value.charAt(0);
			} else {
				return (char) 0;
			}
		} else if (type == Integer.class) {
			int i = resultSet.getInt(columnName);
			if (!resultSet.wasNull()) {
				return i;
			} else {
				return null;
			}
		} else if (type == Float.class) {
			float f = resultSet.getFloat(columnName);
			if (!resultSet.wasNull()) {
				return new Float(f);
			} else {
				return null;
			}
		} else if (type == Double.class) {
			double d = resultSet.getDouble(columnName);
			if (!resultSet.wasNull()) {
				return new Double(d);
			} else {
				return null;
			}
		} else if (type == Long.class) {
			long l = resultSet.getLong(columnName);
			if (!resultSet.wasNull()) {
				return l;
			} else {
				return null;
			}
		} else if (type == Byte.class) {
			byte b = resultSet.getByte(columnName);
			if (!resultSet.wasNull()) {
				return b;
			} else {
				return null;
			}
		} else if (type == Short.class) {
			short s = resultSet.getShort(columnName);
			if (!resultSet.wasNull()) {
				return s;
			} else {
				return null;
			}
		} else if (type == Boolean.class) {
			boolean b = resultSet.getBoolean(columnName);
			if (!resultSet.wasNull()) {
				return b;
			} else {
				return null;
			}
		} else if (type == Character.class) {
			String value = resultSet.getString(columnName);
			if (value != null && value.length() > 0) {
				return value.charAt(0);
			} else {
				return null;
			}
		} else if (type == String.class) {
			return resultSet.getString(columnName);
		} else if (type == java.sql.Date.class) {
			return resultSet.getDate(columnName);
		} else if (type == java.sql.Time.class) {
			return resultSet.getTime(columnName);
		} else if (type == java.sql.Timestamp.class) {
			return resultSet.getTimestamp(columnName);
		} else if (java.util.Date.class.isAssignableFrom(type)) {
			return resultSet.getTimestamp(columnName);
		} else if (type.isEnum()) {
			// Enum columns are read as ordinals here as well.
			int enu = resultSet.getInt(columnName);
			try {
				return resultSet.wasNull() ? null : type.getEnumConstants()[enu];
			} catch (Exception e) {
				return null;
			}
		} else {
			throw new RuntimeException("UnknownTypeException: " + type.getName());
		}
	}

	/**
	 * Returns null instead of false when wasNull reports SQL NULL.
	 */
	public static Boolean getBoolean(ResultSet resultSet, String columnName) throws SQLException {
		boolean b = resultSet.getBoolean(columnName);
		if (!resultSet.wasNull()) {
			return b;
		} else {
			return null;
		}
	}

	/**
	 * Returns null instead of 0 for SQL NULL; the other number readers below follow the same
	 * pattern.
	 */
	public static Byte getByte(ResultSet resultSet, String columnName) throws SQLException {
		byte b = resultSet.getByte(columnName);
		if (!resultSet.wasNull()) {
			return b;
		} else {
			return null;
		}
	}

	public static Short getShort(ResultSet resultSet, String columnName) throws SQLException {
		short s = resultSet.getShort(columnName);
		if (!resultSet.wasNull()) {
			return s;
		} else {
			return null;
		}
	}

	public static Integer getInteger(ResultSet resultSet, String columnName) throws SQLException {
		int i = resultSet.getInt(columnName);
		if (!resultSet.wasNull()) {
			return i;
		} else {
			return null;
		}
	}

	public static Float getFloat(ResultSet resultSet, String columnName) throws SQLException {
		float f = resultSet.getFloat(columnName);
		if (!resultSet.wasNull()) {
			return new Float(f);
		} else {
			return null;
		}
	}

	public static Double getDouble(ResultSet resultSet, String columnName) throws SQLException {
		double d = resultSet.getDouble(columnName);
		if (!resultSet.wasNull()) {
			return new Double(d);
		} else {
			return null;
		}
	}

	public static Long getLong(ResultSet resultSet, String columnName) throws SQLException {
		long l = resultSet.getLong(columnName);
		if (!resultSet.wasNull()) {
			return l;
		} else {
			return null;
		}
	}

	/**
	 * Skips a null or already-closed connection, and swallows any SQLException, including one
	 * thrown by isClosed.
	 */
	public static void close(Connection connection) {
		try {
			if (connection != null && !connection.isClosed()) {
				connection.close();
			}
		} catch (SQLException e) {}
	}

	/**
	 * Quietly closes a non-null statement; closing errors are discarded.
	 */
	public static void close(Statement statement) {
		if (statement != null) {
			try {
				statement.close();
			} catch (SQLException e) {}
		}
	}

	/**
	 * Quietly closes a non-null result set; closing errors are discarded.
	 */
	public static void close(ResultSet resultSet) {
		if (resultSet != null) {
			try {
				resultSet.close();
			} catch (SQLException e) {}
		}
	}
}
