/*
 * Maps a format name, ignoring case, to an exporter for csv, txt or json; any other value,
 * including null, yields the SQL exporter.
 */
package com.zalsabex.exchange;

/**
 * Data export factory
 */
public class ExportFactory {

	public static DataExport getInstance(String format) {
		if ("csv".equalsIgnoreCase(format)) {
			return new CsvDataExport();
		} else if ("txt".equalsIgnoreCase(format)) {
			return new DefaultDataExport();
		} else if ("json".equalsIgnoreCase(format)) {
			return new JsonDataExport();
		}

		return new SqlDataExport();
	}
}
