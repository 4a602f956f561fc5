/*
 * Adds a stored where clause and order-by string to Dao, and leaves building the search SQL, its
 * parameters and paged searching to subclasses.
 */
package com.zalsabex.dbc;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;

public abstract class SearchDao<E extends Serializable, ID extends Serializable> extends Dao<E, ID> {
	private String orderBy;
	private String whereClause;

	protected SearchDao() {
		super();
	}
	protected SearchDao(Connection connection) {
		super(connection);
	}

	public String getOrderBy() {
		return orderBy;
	}
	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}
	public String getWhereClause() {
		return whereClause;
	}
	public void setWhereClause(String whereClause) {
		this.whereClause = whereClause;
	}

	/**
	 * Reads the two strings through their getters, so overriding a getter changes what reaches the
	 * abstract getSearchSql; either may be null if never set.
	 */
	public String getSearchSql() {
		String whereClause = getWhereClause();
		String orderBy = getOrderBy();
		return getSearchSql(whereClause, orderBy);
	}
	
	public abstract String getSearchSql(String whereClause, String orderBy);
	public abstract Object[] getParameters();
	public abstract Page<E> search(Page<E> page) throws SQLException;
}
