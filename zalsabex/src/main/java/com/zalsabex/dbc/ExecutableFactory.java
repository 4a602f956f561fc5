/*
 * Fills Executable statements from a bean's getter values and builds UPDATE SQL text from a
 * property map. create is the shared path: getInsert and getUpdate each construct a statement for
 * a table name and pass it through create together with the bean.
 */
package com.zalsabex.dbc;

import com.zalsabex.dbc.util.DaoUtil;

import java.lang.reflect.Method;
import java.util.Map;

public class ExecutableFactory {
	private static final Object EMPTY_PARAMETERS[] = new Object[0];

	public static <T extends Executable> T create(T executable, Object bean) throws Exception {
		return create(executable, bean, false);
	}

	/**
	 * Each public method with no parameters whose name starts with 'get', except getClass, becomes
	 * a property: getUserName gives userName. Null values are skipped unless nullable is true, and
	 * boolean isX getters are not picked up.
	 */
	public static <T extends Executable> T create(T executable, Object bean, boolean nullable) throws Exception {
		String name = null;
		Method[] methods = bean.getClass().getMethods();
		Class<?>[] parameterTypes = null;
		for (int i = 0; i < methods.length; i++) {
			name = methods[i].getName();
			parameterTypes = methods[i].getParameterTypes();
			if (!name.equals("getClass") && name.startsWith("get") && name.length() > 3 && parameterTypes.length < 1) {
				Object value = methods[i].invoke(bean, EMPTY_PARAMETERS);
				if (nullable || value != null) {
					name = Character.toLowerCase(name.charAt(3)) + name.substring(4);
					executable.set(name, value);
				}
			}
		}
		return executable;
	}

	public static Insert getInsert(String tableName, Object bean) throws Exception {
		return ExecutableFactory.create(new Insert(tableName), bean, false);
	}

	public static Insert getInsert(String tableName, Object bean, boolean nullable) throws Exception {
		return ExecutableFactory.create(new Insert(tableName), bean, nullable);
	}

	/**
	 * 更新对象
	 * 
	 * @param tableName
	 *            表名
	 * @param bean
	 *            对象。
	 * @return
	 * @throws Exception
	 */
	public static Update getUpdate(String tableName, Object bean) throws Exception {
		// Uses nullable false, so null bean properties leave their columns out.
		return ExecutableFactory.create(new Update(tableName), bean);
	}

	/**
	 * 获得更新语句
	 * 
	 * @param tableName
	 *            表名
	 * @param properties
	 *            属性。
	 * @return
	 */
	public static StringBuilder getUpdateSql(String tableName, Map<String, Object> properties) {
		boolean flag = false;
		StringBuilder sql = new StringBuilder();
		sql.append("update ");
		sql.append(tableName);
		sql.append(" set ");
		// Only non-null values become 'column=?' entries, joined by ', ' in the map's iteration
		// order, so parameters must be bound in that same order; no WHERE clause is added.
		for (Map.Entry<String, Object> entry : properties.entrySet()) {
			String k = DaoUtil.getColumnName(entry.getKey());
			Object v = entry.getValue();
			if (v != null) {
				if (flag) {
					sql.append(", ");
				} else {
					flag = true;
				}
				sql.append(k);
				sql.append("=?");
			}
		}
		return sql;
	}
}
