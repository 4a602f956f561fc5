/*
 * Writes a query's rows as comma-separated text, one line per row, after an optional header line
 * of column names. Before any row is read, each column gets a formatter chosen from its Java type
 * name, and each value is printed through the formatter at the same index; the number of rows
 * written is returned.
 */
package com.zalsabex.exchange;

import com.zalsabex.exchange.database.Column;
import com.zalsabex.exchange.transform.CsvTransform;
import com.zalsabex.exchange.transform.DataTransform;
import com.zalsabex.exchange.transform.DateTransform;
import com.zalsabex.exchange.transform.NumberTransform;
import com.zalsabex.exchange.util.MemInfo;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CsvDataExport extends DataExport {
	
	private static final Logger logger = LoggerFactory.getLogger(CsvDataExport.class);
	
	@Override
	public int execute(QueryResultSet resultSet, String tableName, PrintWriter out) throws Exception {
		List<Column> columns = resultSet.getColumns();
		List<DataTransform> transforms = getDataTransforms(columns);
		Object value;
		Column column;
		
		int i, count = 0;
		// Index of the last column, which is printed without a trailing comma; at least one column
		// is required, since with none this is -1.
		int size = columns.size() - 1;
		
		long t1 = System.currentTimeMillis();

		if (getHeader()) {
			for (i = 0; i < size; i++) {
				column = columns.get(i);
				out.print(column.getColumnName());
				out.print(",");
			}
			
			column = columns.get(size);
			out.print(column.getColumnName());
			out.println();
		}
		
		while(resultSet.next()) {
			List<Object> values = resultSet.getValues();
			for (i = 0; i < size; i++) {
				value = values.get(i);
				DataTransform transform = transforms.get(i);
				
				out.print(transform.toString(value));
				out.print(",");
			}
			
			// After the loop i equals size, so the last value is printed with println instead of a
			// comma.
			DataTransform transform = transforms.get(i);
			value = values.get(i);
				
			out.println(transform.toString(value));
			++count;
		}
		
		out.flush();
		long t2 = System.currentTimeMillis();
		logger.info("export.count: {}", count);
		logger.info("export.time: {}", (t2 - t1));
		
		MemInfo.mem();
		
		return count;
	}
	    
    /** 取得导出表各字段的数据格式化对像 */
	public List<DataTransform> getDataTransforms(List<Column> columns) {
		String javaTypeName;
		DataTransform transform;
		
		// One transform per column in column order, so index i here matches index i of a row's
		// values.
		List<DataTransform> transforms = new ArrayList<DataTransform>(columns.size());
		
		for (Column column : columns) {
			javaTypeName = column.getJavaTypeName();
			// Comparison ignores case, so boolean, the numeric primitives and their wrappers, or
			// INTEGER, all get a number transform. The String and date checks below are
			// case-sensitive, and any other name falls back to CsvTransform.
			if (javaTypeName.equalsIgnoreCase("boolean") || javaTypeName.equalsIgnoreCase("Boolean")
					|| javaTypeName.equalsIgnoreCase("byte") || javaTypeName.equalsIgnoreCase("Byte")
					|| javaTypeName.equalsIgnoreCase("short") || javaTypeName.equalsIgnoreCase("Short")
					|| javaTypeName.equalsIgnoreCase("int") || javaTypeName.equalsIgnoreCase("Integer")
					|| javaTypeName.equalsIgnoreCase("float") || javaTypeName.equalsIgnoreCase("Float")
					|| javaTypeName.equalsIgnoreCase("double") || javaTypeName.equalsIgnoreCase("Double")
					|| javaTypeName.equalsIgnoreCase("long") || javaTypeName.equalsIgnoreCase("Long")) {
				NumberTransform numberTransform = getNumberTransform(getNumberPattern());
				
				numberTransform.setQuote("");
				numberTransform.setNullable(false);
				transforms.add(numberTransform);
			} else if (javaTypeName.equals("String")) {
				transform = new CsvTransform();
                transforms.add(transform);
            } else if (javaTypeName.equals("java.util.Date") || javaTypeName.equals("java.sql.Date")
            		|| javaTypeName.equals("java.sql.Timestamp")) {
				DateTransform dateTransform = getDateTransform(getDatePattern(), getTimeZone());
				// As with numbers above, the single-quote default from getDateTransform is
				// replaced with an empty quote and nullable is turned off.
				dateTransform.setQuote("");
				dateTransform.setNullable(false);
            	transforms.add(dateTransform);
			} else {
				transform = new CsvTransform();
				transforms.add(transform);
			}
		}
		
		return transforms;
	}
}
