package com.zalsabex.dbc;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a query: the page asked for, its size, the total row count and the rows of the page.
 */
public class Page<E> implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The setters do no checks, so values are stored exactly as given, and items stays null until
	 * it is set.
	 */
	private int pageNum;
	private int pageSize;
	private int count;
	private List<E> items;

	public int getPageNum() {
		return pageNum;
	}
	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}
	public int getPageSize() {
		return pageSize;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public List<E> getItems() {
		return items;
	}
	public void setItems(List<E> items) {
		this.items = items;
	}
}
