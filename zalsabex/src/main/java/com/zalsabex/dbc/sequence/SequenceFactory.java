/*
 * Builds AutoIncrement sequences. getInstance uses a fixed skin_sequences table with sequence_name
 * and sequence_value columns, while getSequence and create take the table and column names and
 * build the same kind of sequence.
 */
package com.zalsabex.dbc.sequence;

/**
 * 
 * Sequence Factory
 *
 */
public class SequenceFactory {

	public static Sequence getInstance(String sequenceName, int cacheSize) {
		return new AutoIncrement("skin_sequences", "sequence_name", "sequence_value", sequenceName, cacheSize);
	}

	public static Sequence getSequence(String tableName, String columnName, String columnValue, String sequenceName, int cacheSize) {
		return new AutoIncrement(tableName, columnName, columnValue, sequenceName, cacheSize);
	}

	public static Sequence create(String tableName, String columnName, String columnValue, String sequenceName, int cacheSize) {
		return new AutoIncrement(tableName, columnName, columnValue, sequenceName, cacheSize);
	}

}
