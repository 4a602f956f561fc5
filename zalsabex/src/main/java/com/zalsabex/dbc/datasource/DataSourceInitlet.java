/*
 * Reads a line-based jdbc configuration from the classpath, groups its jdbc.* keys by data source
 * name, and builds a DataSource for each group through DataSourceFactory. The resulting
 * DefaultDataSourceManager is installed into ConnectionManager. The resource name comes from the
 * webcat.jdbc.conf system property and falls back to jdbc.properties. load turns the text into a
 * flat key map, getProperties splits that map per name, and init(InputStream) consumes the groups.
 * ConnectionManager.disconnect is called before each rebuild and by destroy.
 */
package com.zalsabex.dbc.datasource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataSourceInitlet {

	private static final Logger logger = LoggerFactory.getLogger(DataSourceInitlet.class);

	public static void init() {
		String name = System.getProperty("webcat.jdbc.conf");
		if (name == null) {
			init("jdbc.properties");
		} else {
			init(name);
		}
	}

	/**
	 * A missing resource only logs a warning and leaves ConnectionManager untouched. Any failure
	 * while building is logged rather than rethrown, and the stream is closed either way.
	 */
	public static void init(String name) {
		InputStream inputStream = DataSourceInitlet.class.getClassLoader().getResourceAsStream(name);
		if (inputStream == null) {
			logger.warn("{} not found.", name);
			return;
		}

		logger.info("init datasource: {}", name);
		try {
			init(inputStream);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {}
			}
		}
	}

	public static void init(InputStream inputStream) throws Exception {
		// This runs before parsing, so when the input yields no jdbc groups the exception below is
		// thrown after disconnect has already run.
		ConnectionManager.disconnect();
		
		Map<String, Properties> map = getProperties(inputStream);
		if (map == null || map.isEmpty()) {
			throw new RuntimeException("Init DataSource failed.");
		}
		
		DefaultDataSourceManager defaultDataSourceManager = new DefaultDataSourceManager();
		for (Map.Entry<String, Properties> entry : map.entrySet()) {
			String name = entry.getKey();
			Properties properties = entry.getValue();
			
			String driverClass = properties.getProperty("driverClass");
			String destroyMethod = properties.getProperty("destroyMethod", null);
			
			// The factory receives driverClassName copied from driverClass when it is non-empty;
			// every other key passes through as written.
			if (driverClass != null && driverClass.length() > 0) {
				properties.setProperty("driverClassName", driverClass);
			}

			DataSource dataSource = DataSourceFactory.getDataSource(properties);
			// Groups for which the factory returns null are left out of the manager instead of
			// failing the whole init.
			if (dataSource != null) {
				logger.info("dataSource: {}, {}, {}", name, driverClass, dataSource.getClass().getName());
				defaultDataSourceManager.add(name, driverClass, dataSource, destroyMethod);
			}
		}
		ConnectionManager.setDataSourceManager(defaultDataSourceManager);
	}

	public static Properties getProperties(InputStream inputStream, String key) throws Exception {
		if (inputStream == null) {
			return null;
		}
		
		Map<String, Properties> map = getProperties(inputStream);
		if (map == null) {
			return null;
		}
		
		return map.get(key);
	}

	public static Map<String, Properties> getProperties(InputStream inputStream) throws Exception {
		if (inputStream == null) {
			return null;
		}
		
		String name = null;
		String key = null;
		
		Map<String, String> config = load(inputStream, "UTF-8");
		Map<String, Properties> map = new HashMap<String, Properties>();
		for (Map.Entry<String, String> entry : config.entrySet()) {
			key = entry.getKey();
			String value = entry.getValue();

			// For example, jdbc.url goes to group default as url and jdbc.report.url goes to group
			// report as url. Keys that do not start with jdbc, or that have any other segment
			// count, are ignored.
			String[] segments = key.split("\\.");
			if (!"jdbc".equals(segments[0])) {
				continue;
			}
			
			if (segments.length == 2) {
				name = "default";
				key = segments[1];
			} else if (segments.length == 3) {
				name = segments[1];
				key = segments[2];
			} else {
				continue;
			}

			Properties properties = map.get(name);
			if (properties == null) {
				properties = new Properties();
				map.put(name, properties);
			}

			properties.setProperty(key, value);
		}

		return map;
	}

	public static Map<String, String> load(InputStream inputStream, String charset) throws IOException {
		return load(new InputStreamReader(inputStream, charset));
	}
	
	/**
	 * Lines are trimmed. Blank lines, # comments, lines without =, and entries with an empty name
	 * or value are dropped. Only the first = splits, so a=b=c gives a mapped to b=c, and a
	 * repeated name keeps its last value.
	 */
	public static Map<String, String> load(Reader reader) throws IOException {
		Map<String, String> properties = new HashMap<String, String>();

		if (reader != null) {
			String line = null;
			BufferedReader buffer = new BufferedReader(reader);
			while ((line = buffer.readLine()) != null) {
				line = line.trim();
				if (line.length() < 1 || line.startsWith("#")) {
					continue;
				}

				int i = line.indexOf("=");
				if (i > -1) {
					String name = line.substring(0, i).trim();
					String value = line.substring(i + 1).trim();
					
					if (name.length() > 0 && value.length() > 0) {
						properties.put(name, value);
					}
				}
			}
		}

		return properties;
	}
	
	public void destroy() {
		ConnectionManager.disconnect();
	}
}
