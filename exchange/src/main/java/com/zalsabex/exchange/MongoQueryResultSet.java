package com.zalsabex.exchange;

import com.zalsabex.exchange.database.Column;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bson.Document;

/**
 * QueryResultSet
 */
public class MongoQueryResultSet extends QueryResultSet {

	private List<Column> columns;
	private Iterator<Document> iterator;

	@Override
	public List<Column> getColumns() {
		return columns;
	}

	/**
	 * next only checks hasNext; the row is taken in getValues, so each next must be followed by
	 * exactly one getValues call.
	 */
	@Override
	public boolean next() throws Exception {
		return iterator.hasNext();
	}

	@Override
	public List<Object> getValues() throws Exception {
		return getValues(iterator.next());
	}

	/**
	 * There is nothing to release; the iterator's source is closed elsewhere.
	 */
	@Override
	public void close() {

	}

	protected List<Object> getValues(Document document) {
		List<Object> values = new ArrayList<Object>();

		// A column missing from the document, or every column of an empty one, gives null.
		if (document != null) {
			Object value = null;

			for (Column column : columns) {
				value = document.get(column.getColumnName());
				values.add(value);
			}

			return values;
		}

		return values;
	}

	/**
	 * 设置 列
	 * 
	 * @param columns: 列
	 */
	public void setColumns(List<Column> columns) {
		this.columns = columns;
	}

	/**
	 * 获取 Iterator
	 * 
	 * @return
	 */
	public Iterator<Document> getIterator() {
		return iterator;
	}

	/**
	 * 设置 Iterator
	 * 
	 * @param iterator: Iterator
	 */
	public void setIterator(Iterator<Document> iterator) {
		this.iterator = iterator;
	}

}
