/*
 * Holds one condition as a column name, an operator string and a value, set through the
 * constructors, the setters or the chaining methods eq, like and in. It extends Criteria, but
 * every and, or and where call on it throws UnsupportedOperationException.
 */
package com.zalsabex.dbc;

public class Expression extends Criteria {
	private String name;
	private String operator;
	private Object value;

	public Expression() {
		super();
	}

	/**
	 * Delegates with nullable set to true.
	 */
	public Expression(String prepend, String name, String operator, Object value) {
		this(prepend, name, operator, value, true);
	}

	/**
	 * Passes prepend to the Criteria constructor, then assigns the inherited prepend and nullable
	 * fields directly.
	 */
	public Expression(String prepend, String name, String operator, Object value, boolean nullable) {
		super(prepend);

		this.prepend  = prepend;
		this.name     = name;
		this.operator = operator;
		this.value    = value;
		this.nullable = nullable;
	}

	/**
	 * eq, like and in each overwrite both operator and value and return this, so eq(5) after the
	 * constructor replaces whatever operator was given there.
	 */
	public Expression eq(Object value) {
		this.operator = "="; this.value = value;
        return this;
	}
	public Expression like(Object value) {
		this.operator = "like"; this.value = value;
        return this;
	}
	public Expression in(Object value) {
		this.operator = "in"; this.value = value;
        return this;
	}

	/**
	 * The combining and where overrides below all throw, so an Expression stays a single
	 * condition.
	 */
	@Override
	public Criteria and(Criteria criteria) {
		throw new UnsupportedOperationException("");
	}
	@Override
	public Criteria or(Criteria criteria) {
		throw new UnsupportedOperationException("");
	}

	@Override
	public Criteria and(String name, String operator, Object value) {
		throw new UnsupportedOperationException("");
	}
	@Override
	public Criteria or(String name, String operator, Object value) {
		throw new UnsupportedOperationException("");
	}
    @Override
    public Criteria where(String prepend, String name, String operator, Object value) {
        throw new UnsupportedOperationException("");
    }

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getOperator() {
		return operator;
	}
	public void setOperator(String operator) {
		this.operator = operator;
	}
	public Object getValue() {
		return value;
	}
	public void setValue(Object value) {
		this.value = value;
	}
}
