/*
 * Carries the settings of one export command of a script together with its query text; it only
 * stores values and checks none of them.
 */
package com.zalsabex.exchange.sql.command;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One "export ..." command of an export script: its options and the query it exports.
 */
public class Export {
	private String tableName;
	private String format;
	private boolean header;
	/**
	 * Left at 0 when not set, as header is left false.
	 */
	private int batchSize;
	private String charset;
	private String output;
	/**
	 * Insertion-ordered; setting a name again replaces its value but keeps its first position.
	 */
	private Map<String, String> properties = new LinkedHashMap<String, String>();
	private String command;
	private String sql;

	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public String getFormat() {
		return format;
	}
	public void setFormat(String format) {
		this.format = format;
	}
	public boolean getHeader() {
		return header;
	}
	public void setHeader(boolean header) {
		this.header = header;
	}
	public int getBatchSize() {
		return batchSize;
	}
	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}
	public String getCharset() {
		return charset;
	}
	public void setCharset(String charset) {
		this.charset = charset;
	}
	public String getOutput() {
		return output;
	}
	public void setOutput(String output) {
		this.output = output;
	}
	/**
	 * Returns the map itself, so changes made through it reach this command.
	 */
	public Map<String, String> getProperties() {
		return properties;
	}
	public void setProperty(String name, String value) {
		properties.put(name, value);
	}
	public String getCommand() {
		return command;
	}
	public void setCommand(String command) {
		this.command = command;
	}
	public String getSql() {
		return sql;
	}
	public void setSql(String sql) {
		this.sql = sql;
	}
}
