package com.zalsabex.exchange;

import com.zalsabex.exchange.csv.CSVReader;
import com.zalsabex.exchange.database.Column;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a text dump as DefaultDataExport writes it (two "##" lines, the second naming the table, a
 * "name:type" header, then one row a line) and hands each row to the process handler.
 */
public class DataImport {
	private ProcessHandler processHandler;

	public void setProcessHandler(ProcessHandler processHandler) {
		this.processHandler = processHandler;
	}

	/**
	 * Runs the batch every batchSize rows and at the end; clear deletes the table's rows first.
	 * Returns the number of rows read.
	 */
	public int execute(Reader reader, int batchSize, boolean clear) throws Exception {
		BufferedReader buffer = new BufferedReader(reader);
		// The first line is skipped unread. Only the second line, which must start with "##",
		// carries the table name.
		buffer.readLine();
		String line = buffer.readLine();
		if (line == null || !line.startsWith("##")) {
			throw new IOException("The table name line \"## name\" is missing.");
		}
		// Example: "## users" gives "users".
		String tableName = line.substring(2).trim();

		CSVReader csvReader = new CSVReader(buffer);
		// the text export quotes text with single quotes
		csvReader.setQuote('\'');
		List<String> header = csvReader.getHeader();
		if (header == null) {
			throw new IOException("The header line is missing.");
		}
		List<Column> columns = new ArrayList<Column>();
		for (String field : header) {
			// lastIndexOf lets a column name contain ':'. "a:b:Long" gives name "a:b" and type
			// "Long".
			int colon = field.lastIndexOf(':');
			Column column = new Column();
			column.setColumnName(colon > -1 ? field.substring(0, colon) : field);
			column.setJavaTypeName(colon > -1 ? field.substring(colon + 1) : "String");
			column.setNullable(true);
			columns.add(column);
		}

		// The table name must be set before delete and the first addBatch, since both build SQL
		// from it.
		processHandler.setTableName(tableName);
		if (clear) {
			processHandler.delete("delete from " + tableName);
		}

		int count = 0;
		List<String> row;
		while ((row = csvReader.read()) != null) {
			DataSet dataSet = new DataSet();
			// A short row leaves the remaining columns unset, so they read as absent. Fields
			// beyond the header are dropped.
			for (int i = 0; i < columns.size() && i < row.size(); i++) {
				String value = row.get(i);
				String name = columns.get(i).getColumnName();
				dataSet.setValue(name, "NULL".equals(value) ? null : value);
				// dates are written as epoch milliseconds; the handler's transforms take a Date
				if ("java.util.Date".equals(columns.get(i).getJavaTypeName())) {
					dataSet.setValue(name, dataSet.getTimestamp(name));
				}
			}
			processHandler.addBatch(columns, dataSet);
			// A batchSize of 0 or below counts as 1, so each row runs its own batch. With
			// batchSize 100 and 250 rows, the batch runs at 100, at 200, and for the last 50
			// below.
			if (++count % Math.max(batchSize, 1) == 0) {
				processHandler.executeBatch();
			}
		}
		// Runs only when rows are left after the last full batch. No rows means no call.
		if (count % Math.max(batchSize, 1) != 0) {
			processHandler.executeBatch();
		}
		return count;
	}
}
