/*
 * Row source for the exporters: call next() and, when it returns true, getValues(). This base
 * reports no columns and no rows.
 */
package com.zalsabex.exchange;

import com.zalsabex.exchange.database.Column;

import java.io.Closeable;
import java.util.List;

/**
 * QueryResultSet
 */
public class QueryResultSet implements Closeable {

	public List<Column> getColumns() {
		return null;
	}

	public boolean next() throws Exception {
		return false;
	}

	public List<Object> getValues() throws Exception {
		return null;
	}

	public void close() {
		
	}

}
