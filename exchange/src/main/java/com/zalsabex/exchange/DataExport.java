/*
 * Base for exporters that write a query result to a file, a byte stream or a PrintWriter; the File
 * and stream overloads wrap their target and delegate down to the abstract PrintWriter form that
 * subclasses implement. Also builds the number and date transforms subclasses use, parsing a
 * pattern string that may embed a format inside a %d template. It holds the settings the
 * subclasses read: header flag, number and date patterns, time zone and batch size.
 */
package com.zalsabex.exchange;

import com.zalsabex.exchange.transform.DateTransform;
import com.zalsabex.exchange.transform.NumberTransform;
import com.zalsabex.exchange.util.IO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DataExport {
	
	private static final Logger logger = LoggerFactory.getLogger(DataExport.class);

	protected boolean header;
	protected String numberPattern;
	protected String datePattern;
	protected String timeZone;
	protected int batchSize;

	/**
	 * By default a header line is requested and batchSize is 0.
	 */
	public DataExport() {
		this.batchSize = 0;
		this.header = true;
	}

	/**
	 * Always writes UTF-8; append false replaces the file. The stream is closed in finally whether
	 * or not the export succeeds.
	 */
	public int execute(QueryResultSet resultSet, String tableName, File file, boolean append)
			throws Exception {
		OutputStream outputStream = null;
		
		try {
			outputStream = new FileOutputStream(file, append);
			return execute(resultSet, tableName, outputStream, "UTF-8");
		} finally {
			IO.close(outputStream);
		}
	}

	public int execute(QueryResultSet resultSet, String tableName, File file, String charset, boolean append)
			throws Exception {
		OutputStream outputStream = null;
		
		try {
			outputStream = new FileOutputStream(file, append);
			return execute(resultSet, tableName, outputStream, charset);
		} finally {
			IO.close(outputStream);
		}
	}

	/**
	 * Does not close outputStream, which stays with the caller; the writer and stream are flushed
	 * so all encoded bytes reach it before the count returns.
	 */
	public int execute(QueryResultSet resultSet, String tableName, OutputStream outputStream, String charset) throws Exception {
		OutputStreamWriter writer = new OutputStreamWriter(outputStream, charset);
		PrintWriter out = new PrintWriter(writer);
		
		int count = execute(resultSet, tableName, out);
		
		writer.flush();
		outputStream.flush();
		
		return count;
	}

	public abstract int execute(QueryResultSet resultSet, String tableName, PrintWriter out) throws Exception;

	/**
	 * Returns the java.sql.Types code of each column, moved from the 1-based metadata index to a
	 * 0-based array index.
	 */
	public static int[] getDataTypes(ResultSetMetaData metaData)
			throws SQLException {
		int columns = metaData.getColumnCount();
		int[] dataTypes = new int[columns];

		for (int i = 1; i <= columns; ++i) {
			dataTypes[i - 1] = metaData.getColumnType(i);
			if (logger.isDebugEnabled()) {
				logger.debug("{}, typeName: {}, dataType: {}, className: {}", new Object[]{
						metaData.getColumnName(i), metaData.getColumnTypeName(i), metaData.getColumnType(i),
						metaData.getColumnClassName(i)});
			}
		}

		return dataTypes;
	}
	
	/**
	 * Parses numberPattern: null gives #.##; text without %d is a plain DecimalFormat pattern;
	 * text with %d becomes a template whose %d{pattern@language} part sets the format. For example
	 * Total: %d{#,##0.00@de} units gives pattern #,##0.00, language de and template Total: %d
	 * units. A %d without a closed brace uses #.## and keeps the template as written.
	 */
	public static NumberTransform getNumberTransform(String numberPattern){
		NumberTransform numberTransform = new NumberTransform();
		numberTransform.setQuote("");
		numberTransform.setNullable(true);
		
		if (numberPattern == null) {
			numberTransform.setNumberFormat(getNumberFormat("#.##", null));
			return numberTransform;
		}
		
		int k = numberPattern.indexOf("%d");
		if (k > -1) {
			String pattern = "", language = null;
			String prefix = numberPattern.substring(0, k);
			String suffix = "";
			
			// The k + 2 < length check guards charAt when %d ends the string.
			if (k + 2 < numberPattern.length() && numberPattern.charAt(k + 2) == '{') {
				int n = numberPattern.indexOf("}", k + 3);
				if (n > -1) {
					pattern = numberPattern.substring(k + 3, n).trim();
					suffix = numberPattern.substring(n + 1);
					numberPattern = prefix + "%d" + suffix;
					
					n = pattern.indexOf('@');
					if (n > -1) {
						language = pattern.substring(n + 1).trim();
						pattern = pattern.substring(0, n).trim();
					}
				} else {
					pattern = "#.##";
					suffix = numberPattern.substring(k + 2);
					numberPattern = prefix + "%d" + suffix;
				}
			} else {
				pattern = "#.##";
				suffix = numberPattern.substring(k + 2);
				numberPattern = prefix + "%d" + suffix;
			}

			numberTransform.setQuote("");
			numberTransform.setNumberFormat(getNumberFormat(pattern, language));
			numberTransform.setTemplate(numberPattern);
			numberTransform.setNullable(true);
		} else {
			numberTransform.setNumberFormat(getNumberFormat(numberPattern, null));
		}

		return numberTransform;
	}
	
	public static DateTransform getDateTransform(String datePattern, String timeZone){
		String pattern = "";
		
		DateTransform dateTransform = new DateTransform();
		dateTransform.setQuote("'");
		dateTransform.setNullable(true);
		
		if (datePattern == null) {
			dateTransform.setDateFormat(getDateFormat("yyyy-MM-dd HH:mm:ss", timeZone));
			return dateTransform;
		}

		int h = datePattern.indexOf("%d");
		if (h > -1) {
			String prefix = datePattern.substring(0, h);
			String suffix = "";
			
			if (h + 2 < datePattern.length() && datePattern.charAt(h + 2) == '{') {
				int k = datePattern.indexOf("}", h + 3);
				if (k > -1) {
					pattern = datePattern.substring(h + 3, k);
					suffix = datePattern.substring(k + 1);
					datePattern = prefix + "%d" + suffix;
				} else {
					pattern = "yyyy-MM-dd HH:mm:ss";
					suffix = datePattern.substring(h + 2);
					datePattern = prefix + "%d" + suffix;
				}
			} else {
				pattern = "yyyy-MM-dd HH:mm:ss";
				suffix = datePattern.substring(h + 2);
				datePattern = prefix + "%d" + suffix;
			}

			dateTransform.setQuote("'");
			dateTransform.setDateFormat(getDateFormat(pattern, timeZone));
			dateTransform.setTemplate(datePattern);
			dateTransform.setNullable(true);
		} else {
			dateTransform.setDateFormat(getDateFormat(datePattern, timeZone));
		}
		
		return dateTransform;
	}
	
	/**
	 * Compiles the pattern with DecimalFormat, so #.## prints 3.14159 as 3.14; an invalid pattern
	 * throws IllegalArgumentException.
	 */
	private static NumberFormat getNumberFormat(String numberPattern, String language) {
		NumberFormat format;
		
		// A language that matches no available locale falls back to the default symbols.
		Locale locale = language != null ? getLocale(language) : null;
		if (locale != null) {
			format = new DecimalFormat(numberPattern, DecimalFormatSymbols.getInstance(locale));
		} else {
			format = new DecimalFormat(numberPattern);
		}
		
		return format;
	}

	/**
	 * A null timeZone leaves the JVM default zone; an unknown zone ID gives GMT, as
	 * TimeZone.getTimeZone does.
	 */
	private static DateFormat getDateFormat(String datePattern, String timeZone) {
		DateFormat format;
		
		format = new SimpleDateFormat(datePattern);
		if (timeZone != null) {
			format.setTimeZone(TimeZone.getTimeZone(timeZone));
		}
		
		return format;
	}

	/**
	 * Returns the first available locale whose language code or full name, such as de or de_DE,
	 * equals language ignoring case, or null when none does.
	 */
	private static Locale getLocale(String language) {
    	Locale[] locales = Locale.getAvailableLocales();
    	for (Locale locale : locales) {
    		String name = locale.toString();
    		String lang = locale.getLanguage();
    		if (language.equalsIgnoreCase(lang) || language.equalsIgnoreCase(name)) {
    			return locale;
    		}
    	}
    	
    	return null;
	}
	
	public boolean getHeader() {
		return header;
	}

	public void setHeader(boolean header) {
		this.header = header;
	}

	public String getNumberPattern() {
		return numberPattern;
	}

	public void setNumberPattern(String numberPattern) {
		this.numberPattern = numberPattern;
	}

	public String getDatePattern() {
		return datePattern;
	}

	public void setDatePattern(String datePattern) {
		this.datePattern = datePattern;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public int getBatchSize() {
		return batchSize;
	}

	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}
}
