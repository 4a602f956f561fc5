/*
 * Builds an update statement in which each collected property becomes a column=? assignment, and a
 * WhereClause holds the conditions written after where. getParameters returns the property values
 * followed by the where clause's parameters. This matches the placeholder order in getSql, because
 * both walk the same properties map. The and, or and where methods add a condition and, unless
 * remove is false, first pass its name to the inherited remove.
 */
package com.zalsabex.dbc;

import com.zalsabex.dbc.util.DaoUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class Update extends AbstractExecutable {
	private WhereClause whereClause;

	public Update() {
		// Passing null still creates the WhereClause, so whereClause is set by every constructor.
		this(null);
	}
	public Update(String tableName) {
		super(tableName);
		this.whereClause = new WhereClause();
	}
	public Update(String tableName, Object bean, boolean nullable) {
		super(tableName, bean, nullable);
		this.whereClause = new WhereClause();
	}

	public WhereClause getWhereClause() {
		return whereClause;
	}

	public Update and(String name, String operator, Object value) {
		return and(name, operator, value, true);
	}
	public Update and(String name, String operator, Object value, boolean remove) {
		if(remove) remove(name);
		this.whereClause.and(name, operator, value);
		return this;
	}

	public Update or(String name, String operator, Object value) {
		return or(name, operator, value, true);
	}
	public Update or(String name, String operator, Object value, boolean remove) {
		if(remove) remove(name);
		this.whereClause.or(name, operator, value);
		return this;
	}

	/**
	 * Conditions added without a prepend are joined with and.
	 */
	public Update where(String name, String operator, Object value) {
		return where("and", name, operator, value, true);
	}
	public Update where(String name, String operator, Object value, boolean remove) {
		return where("and", name, operator, value, remove);
	}

	public Update where(String prepend, String name, String operator, Object value) {
		return where(prepend, name, operator, value, true);
	}
	public Update where(String prepend, String name, String operator, Object value, boolean remove) {
		if(remove) remove(name);
		this.whereClause.where(prepend, name, operator, value);
		return this;
	}

	@Override
	public Object[] getParameters() {
		List<Object> list = new ArrayList<>();
		Map<String, Object> properties = getProperties();
		if(properties != null) list.addAll(properties.values());
		// With properties a and b and one condition, the array holds a's value, then b's value,
		// then whatever whereClause.getParameters returns.
		if(this.whereClause != null) {
			Object[] array = this.whereClause.getParameters();
			for(Object e : array) list.add(e);
		}
		Object[] parameters = new Object[list.size()];
		list.toArray(parameters);
		return parameters;
	}
	
	@Override
	public void clear() {
		super.clear();
		// Clears the where conditions as well as whatever the inherited clear resets.
		this.whereClause.clear();
	}
	
	@Override
	public String getSql(String tableName) {
		boolean flag = false;
		StringBuilder sql = new StringBuilder();
		Map<String, Object> properties = getProperties();

		sql.append("update ").append(tableName).append(" set ");
		for(Iterator<Entry<String, Object>> iterator = properties.entrySet().iterator(); iterator.hasNext(); ) {
			Entry<String, Object> entry = iterator.next();
			String key = DaoUtil.getColumnName(entry.getKey());
			if(flag) sql.append(", ");
			else     flag = true;
			sql.append(key).append("=?");
		}
		
		if(this.whereClause != null) {
			String whereClause = this.whereClause.getWhereClause();
			// Empty where text leaves the statement without a where clause, so it updates every
			// row of the table.
			if(whereClause != null && whereClause.length() > 0) {
				sql.append(" where ").append(whereClause);
			}
		}

		return sql.toString();
	}
	
	@Override
	public String toString() {
		return getSql();
	}
}
