/*
 * Writes each row of a QueryResultSet as one JSON object followed by a semicolon and CRLF, keyed
 * by each column's variable name in column order, so the output is a sequence of objects rather
 * than one JSON document. execute drives the row loop, and append renders each value by its
 * runtime type. It uses escape and the read helpers for character large objects and the shared
 * Jackson mapper for anything else. The row count is logged with the elapsed time and returned.
 */
package com.zalsabex.exchange;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalsabex.exchange.database.Column;
import com.zalsabex.exchange.util.MemInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Json export data to file.
 * <p>example:</p>
 * {"name":"foo","age":48};<br>
 * {"name":"bar","age":45};
 */
public class JsonDataExport extends DataExport {

	/**
	 * Logger
	 */
	private static final Logger logger = LoggerFactory.getLogger(JsonDataExport.class);
	/**
	 * JSON转换操作服务
	 */
	private static ObjectMapper MAPPER = new ObjectMapper();

	static {
		// The parser and deserialization settings only matter when this shared mapper reads; for
		// the writing done here, Include.ALWAYS keeps every property of a serialized object
		// whatever its value.
		MAPPER.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
		MAPPER.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, false);
		MAPPER.configure(JsonParser.Feature.IGNORE_UNDEFINED, true);
		MAPPER.configure(JsonParser.Feature.ALLOW_COMMENTS, true);
		MAPPER.configure(JsonParser.Feature.ALLOW_YAML_COMMENTS, true);
		MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		MAPPER.setSerializationInclusion(JsonInclude.Include.ALWAYS);
	}

	/**
	 * Each values list must align by index with the columns list. The buffer is reused across rows
	 * and cleared after each write, and out is flushed but not closed, so the caller owns it.
	 * Example: a String name and a Long id give {"name":"foo","id":"7"};
	 */
	@Override
	public int execute(QueryResultSet resultSet, String table, PrintWriter out) throws Exception {
		List<Column> columns = resultSet.getColumns();
		List<Object> values = null;
		int i = 0;
		int count = 0;
		int size = columns.size();
		Column column = null;
		Object value = null;
		long startTime = System.currentTimeMillis();
		StringBuilder buffer = new StringBuilder();

		while (resultSet.next()) {
			values = resultSet.getValues();

			buffer.append("{");

			for (i = 0; i < size; i++) {
				column = columns.get(i);
				value = values.get(i);

				append(buffer, column.getVariableName(), value);

				// Commas go only between fields, never after the last one.
				if (i + 1 < size) {
					buffer.append(",");
				}
			}

			buffer.append("}");

			out.write(buffer.toString());
			out.write(";\r\n");
			buffer.setLength(0);
			count++;
		}

		out.flush();

		long endTime = System.currentTimeMillis();
		logger.info("export.count: {}", count);
		logger.info("export.time: {}", (endTime - startTime));
		MemInfo.mem();

		return count;
	}

	/**
	 * 数据输出
	 * 
	 * @param buffer: 结果集
	 * @param key: 列名称
	 * @param object: 列值
	 * @return
	 * @throws SQLException throws a SQLException
	 * @throws IOException throws an IOException
	 */
	public StringBuilder append(StringBuilder buffer, final String key, final Object object) throws SQLException, IOException {
		// The branch order matters: Long, Float, Double and BigDecimal must be caught before the
		// general Number branch, which would write them unquoted.
		buffer.append("\"");
		buffer.append(key);
		buffer.append("\":");

		if (object == null) {
			buffer.append("null");
		} else if (object instanceof Boolean) {
			buffer.append(object.toString());
		} else if (object instanceof Long) {
			// Long, Float, Double and BigDecimal are written as quoted plain strings, for example
			// 7L becomes "7".
			BigDecimal number = new BigDecimal((Long) object);
			buffer.append("\"");
			buffer.append(number.toPlainString());
			buffer.append("\"");
		} else if (object instanceof Float) {
			// Going through the Float's own toString makes 0.1f give 0.1 rather than the exact
			// binary expansion 0.100000001490116119384765625.
			BigDecimal number = new BigDecimal(object.toString());
			buffer.append("\"");
			buffer.append(number.toPlainString());
			buffer.append("\"");
		} else if (object instanceof Double) {
			// valueOf uses the Double's string form, and toPlainString drops exponent notation, so
			// 1.0E10 becomes "10000000000".
			BigDecimal number = BigDecimal.valueOf((Double) object);
			buffer.append("\"");
			buffer.append(number.toPlainString());
			buffer.append("\"");
		} else if (object instanceof BigDecimal) {
			BigDecimal number = (BigDecimal) object;
			buffer.append("\"");
			buffer.append(number.toPlainString());
			buffer.append("\"");
		} else if (object instanceof Number) {
			buffer.append(object.toString());
		} else if (object instanceof Date) {
			// Dates become unquoted epoch milliseconds; java.sql.Timestamp and java.sql.Date also
			// match here as subclasses.
			buffer.append(((Date) object).getTime());
		} else if (object instanceof Blob || object instanceof InputStream || object instanceof byte[]) {
			// Binary content is not exported; a fixed placeholder string is written instead.
			buffer.append("\"<<BLOB>>\"");
		} else if (object instanceof Clob) {
			// Character large objects are read fully into memory, then quoted and escaped.
			buffer.append(escape(read((Clob) object)));
		} else if (object instanceof Reader) {
			buffer.append(escape(read((Reader) object)));
		} else {
			// Any other object, including a String, is serialized by Jackson, which adds the
			// quotes and escaping itself.
			buffer.append(MAPPER.writeValueAsString(object));
		}

		return buffer;
	}

	/**
	 * 转换操作
	 * 
	 * @param value
	 * @return
	 */
	protected String escape(String value) {
		// Wraps the text in double quotes and backslash-escapes both quote kinds, the backslash
		// and the listed control characters, copying all other characters unchanged; null gives an
		// empty quoted string. Example: say "hi" becomes "say \"hi\"".
		StringBuilder buffer = new StringBuilder();
		buffer.append("\"");

		if (value != null) {
			int size = value.length();

			for (int i = 0; i < size; i++) {
				char ch = value.charAt(i);

				switch (ch) {
					case '\"':
						buffer.append("\\\"");
						break;
					case '\'':
						buffer.append("\\'");
						break;
					case '\b':
						buffer.append("\\b");
						break;
					case '\f':
						buffer.append("\\f");
						break;
					case '\n':
						buffer.append("\\n");
						break;
					case '\r':
						buffer.append("\\r");
						break;
					case '\t':
						buffer.append("\\t");
						break;
					case '\\':
						buffer.append("\\\\");
						break;
					default:
						buffer.append(ch);
						break;
				}
			}
		}

		buffer.append("\"");
		return buffer.toString();
	}

	/**
	 * 读取长string
	 * 
	 * @param clob: Clob
	 * @return
	 * @throws SQLException throws a SQLException
	 * @throws IOException throws a IOException
	 */
	public static String read(Clob clob) throws SQLException, IOException {
		// try-with-resources closes the stream obtained from the Clob even when reading fails.
		try (Reader reader = clob.getCharacterStream()) {
			return read(reader);
		}
	}

	/**
	 * 读取长string
	 * 
	 * @param reader: Reader
	 * @return
	 * @throws IOException
	 */
	public static String read(Reader reader) throws IOException {
		// Reads in 2048-char chunks until read returns -1; the reader is left open, so its owner
		// must close it.
		int length = 0;
		int bufferSize = 2048;
		char[] cbuf = new char[bufferSize];
		StringBuilder buffer = new StringBuilder();

		while ((length = reader.read(cbuf, 0, bufferSize)) > -1) {
			buffer.append(cbuf, 0, length);
		}

		return buffer.toString();
	}
}
