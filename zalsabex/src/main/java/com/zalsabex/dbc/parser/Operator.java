/*
 * Maps comparison operator keys to a display text and an SQL operator token. A static map, filled
 * once when the class loads, holds one shared instance per key. getByName resolves a key or,
 * failing that, an SQL token, and three static getters each read one field of the result. An
 * unresolved name gives the text "unknown_operator" instead of null.
 */
package com.zalsabex.dbc.parser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class Operator {
	private String name;
	private String text;
	private String operator;
	
	/**
	 * Keyed by each operator's name. like, prefix and suffix share the token "like", so only the
	 * key tells them apart.
	 */
	private static final Map<String, Operator> map = new HashMap<String, Operator>();
	
	static {
		map.put("eq", new Operator("eq", "等于", "="));
		map.put("notEq", new Operator("notEq", "不等于", "<>"));
		map.put("gt", new Operator("gt", "大于", ">"));
		map.put("lt", new Operator("lt", "小于", "<"));
		map.put("gtEq", new Operator("gtEq", "大于等于", ">="));
		map.put("ltEq", new Operator("ltEq", "小于等于", "<="));
		map.put("like", new Operator("like", "包含", "like"));
		map.put("notLike", new Operator("notLike", "不包含", "not like"));
		map.put("prefix", new Operator("prefix", "以什么开头", "like"));
		map.put("suffix", new Operator("suffix", "以什么结尾", "like"));
		map.put("isNull", new Operator("isNull", "等于空", "is null"));
		map.put("notNull", new Operator("notNull", "不等于空", "is not null"));
	}
	
	private Operator(String name, String text, String operator) {
		this.name = name;
		this.text = text;
		this.operator = operator;
	}
	
	/**
	 * Tries the key first, then scans for a matching SQL token, so "<>" resolves to notEq. A token
	 * shared by several entries, such as "like", is found by key before the scan runs. name must
	 * not be null, because the scan calls name.equals.
	 */
	public static Operator getByName(String name) {
		Operator operator = map.get(name);
		if(operator != null) {
			return operator;
		}
		Entry<String, Operator> entry;
		for(Iterator<Entry<String, Operator>> it = map.entrySet().iterator(); it.hasNext(); ) {
			entry = it.next();
			operator = entry.getValue();
			if(name.equals(operator.getOperator())) {
				return operator;
			}
		}
		return null;
	}
	/**
	 * Returns the token, e.g. "gtEq" gives ">=", and a token passed in comes back unchanged.
	 */
	public static String getOperator(String name) {
		Operator operator = getByName(name);
		return operator != null ? operator.operator : "unknown_operator";
	}
	public static String getOperatorName(String name) {
		Operator operator = getByName(name);
		return operator != null ? operator.name : "unknown_operator";
	}
	public static String getOperatorText(String name) {
		Operator operator = getByName(name);
		return operator != null ? operator.text : "unknown_operator";
	}
	public String getName() {
		return name;
	}
	/**
	 * Instances come from the shared map, so a setter changes what every later lookup returns.
	 * Changing operator also changes which token the getByName scan matches, while the map key
	 * stays the same.
	 */
	public void setName(String name) {
		this.name = name;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getOperator() {
		return operator;
	}
	public void setOperator(String operator) {
		this.operator = operator;
	}
}
