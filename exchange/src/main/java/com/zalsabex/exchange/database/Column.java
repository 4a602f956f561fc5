/*
 * Holds the description of one column, filled by a dialect from JDBC metadata, or by the text
 * import from a dump header with only a name, a Java type and nullability; the query result set
 * and the import branch on javaTypeName.
 */
package com.zalsabex.exchange.database;

/**
 * One column of a table or query result, as read from JDBC metadata.
 */
public class Column {
	private String columnName;
	private String typeName;
	/**
	 * A java.sql.Types code, which the dialect's convert maps to javaTypeName.
	 */
	private int dataType;
	/**
	 * Date handling elsewhere checks this for the exact string "java.util.Date".
	 */
	private String javaTypeName;
	/**
	 * From COLUMN_SIZE for table metadata, from the precision for query metadata.
	 */
	private int columnSize;
	private int decimalDigits;
	private boolean nullable;
	private boolean unsigned;
	private String variableName;

	public String getColumnName() {
		return columnName;
	}
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public int getDataType() {
		return dataType;
	}
	public void setDataType(int dataType) {
		this.dataType = dataType;
	}
	public String getJavaTypeName() {
		return javaTypeName;
	}
	public void setJavaTypeName(String javaTypeName) {
		this.javaTypeName = javaTypeName;
	}
	public int getColumnSize() {
		return columnSize;
	}
	public void setColumnSize(int columnSize) {
		this.columnSize = columnSize;
	}
	public int getDecimalDigits() {
		return decimalDigits;
	}
	public void setDecimalDigits(int decimalDigits) {
		this.decimalDigits = decimalDigits;
	}
	public boolean getNullable() {
		return nullable;
	}
	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}
	public boolean getUnsigned() {
		return unsigned;
	}
	public void setUnsigned(boolean unsigned) {
		this.unsigned = unsigned;
	}
	public String getVariableName() {
		return variableName;
	}
	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}
}
