/*
 * Stand-in for the maker's test object that Reflection.main chains calls on:
 * db.find().sort(5).limit(10).hello("Jack", "Hello").close() gives "Jack, Hello".
 */
package com.zalsabex.webcat.script.test;

public class DatabaseObject {
	private String message;

	public DatabaseObject find() {
		return this;
	}

	public DatabaseObject sort(int order) {
		return this;
	}

	public DatabaseObject limit(int size) {
		return this;
	}

	public DatabaseObject hello(String name, String greeting) {
		this.message = name + ", " + greeting;
		return this;
	}

	public String close() {
		return message;
	}
}
