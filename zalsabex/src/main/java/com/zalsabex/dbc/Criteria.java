/*
 * Builds the SQL text and the parameter list of a condition tree in one recursive pass.
 * getWhereClause and getParameters each run the whole build and keep only one of its two outputs,
 * so the text and the values always come from the same walk in the same order. An Expression is a
 * leaf of the tree; any other Criteria is a group whose children are joined by each child's
 * prepend.
 */
package com.zalsabex.dbc;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A group of conditions joined by "and" or "or". A nested group is wrapped in parentheses, the top
 * level (WhereClause) is not. An expression whose value is null is left out unless it is nullable,
 * an array or collection value gives one "?" per element, and an empty group gives no text.
 */
public class Criteria {
	protected String prepend;
	protected boolean nullable;
	private boolean wrap;
	/**
	 * The children, in the order added; the prepend of each child joins it to the child before it.
	 */
	private List<Criteria> conditions = new ArrayList<Criteria>();

	public Criteria() {
		this("and");
	}
	public Criteria(String prepend) {
		this(prepend, true);
	}
	public Criteria(String prepend, boolean wrap) {
		this.prepend = prepend;
		this.wrap = wrap;
	}

	/**
	 * and and or overwrite the added child's own prepend, so a group made with "or" and added
	 * through and is joined with "and".
	 */
	public Criteria and(Criteria criteria) {
		criteria.setPrepend("and");
		conditions.add(criteria);
		return this;
	}
	public Criteria or(Criteria criteria) {
		criteria.setPrepend("or");
		conditions.add(criteria);
		return this;
	}
	public Criteria and(String name, String operator, Object value) {
		return where("and", name, operator, value);
	}
	public Criteria or(String name, String operator, Object value) {
		return where("or", name, operator, value);
	}
	public Criteria where(String prepend, String name, String operator, Object value) {
		conditions.add(new Expression(prepend, name, operator, value));
		return this;
	}

	public String getWhereClause() {
		StringBuilder sql = new StringBuilder();
		build(sql, new ArrayList<Object>());
		return sql.toString();
	}
	public Object[] getParameters() {
		List<Object> parameters = new ArrayList<Object>();
		build(new StringBuilder(), parameters);
		return parameters.toArray();
	}

	/**
	 * Appends this condition's text to sql and its values to parameters; returns false when it
	 * gives no text.
	 */
	protected boolean build(StringBuilder sql, List<Object> parameters) {
		if (this instanceof Expression) {
			Expression expression = (Expression) this;
			Object value = expression.getValue();
			if (value == null) {
				// nullable is false by default, so a null value drops the expression; when it is
				// set, name "age" with operator "is" gives "age is null" and adds no parameter.
				if (!nullable) {
					return false;
				}
				sql.append(expression.getName()).append(" ").append(expression.getOperator()).append(" null");
				return true;
			}
			List<Object> values = getValues(value);
			if (values == null) {
				sql.append(expression.getName()).append(" ").append(expression.getOperator()).append(" ?");
				parameters.add(value);
				return true;
			}
			// An empty array or collection drops the expression rather than writing "in ()".
			if (values.isEmpty()) {
				return false;
			}
			sql.append(expression.getName()).append(" ").append(expression.getOperator()).append(" (");
			// For example, the value {20, 30} with operator "in" gives "age in (?, ?)" and adds 20
			// and 30 to the parameters.
			for (int i = 0; i < values.size(); i++) {
				sql.append(i > 0 ? ", ?" : "?");
			}
			sql.append(")");
			parameters.addAll(values);
			return true;
		}
		// start marks where this group begins, so the opening parenthesis can be put there once
		// the children are written.
		int start = sql.length();
		boolean empty = true;
		for (Criteria criteria : conditions) {
			int mark = sql.length();
			// The first child that gives text gets no prepend, so the text never starts with "and"
			// or "or".
			if (!empty) {
				sql.append(" ").append(criteria.getPrepend()).append(" ");
			}
			if (criteria.build(sql, parameters)) {
				empty = false;
			} else {
				// Cutting back to mark removes both the prepend and anything that a child which
				// gave no text wrote; such a child adds no parameters either.
				sql.setLength(mark);
			}
		}
		if (!empty && wrap) {
			// For example, children "a = ?" and "b = ?" in a wrapped group give "(a = ? and b =
			// ?)".
			sql.insert(start, "(").append(")");
		}
		return !empty;
	}

	private static List<Object> getValues(Object value) {
		List<Object> values = null;
		if (value instanceof Collection<?>) {
			values = new ArrayList<Object>((Collection<?>) value);
		} else if (value.getClass().isArray()) {
			values = new ArrayList<Object>();
			for (int i = 0, length = Array.getLength(value); i < length; i++) {
				values.add(Array.get(value, i));
			}
		}
		return values;
	}

	public void clear() {
		conditions.clear();
	}

	public String getPrepend() {
		return prepend;
	}
	public void setPrepend(String prepend) {
		this.prepend = prepend;
	}
	public boolean getNullable() {
		return nullable;
	}
	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}
}
