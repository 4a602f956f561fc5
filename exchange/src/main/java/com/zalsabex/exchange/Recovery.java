package com.zalsabex.exchange;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 恢复特定目录下面的所有txt文件.
 */
public class Recovery implements Runnable {

	/**
	 * recovery的目录
	 */
	private String target;
	/**
	 * JDBC connection
	 */
	private Connection connection = null;
	/**
	 * Logger
	 */
	private static final Logger logger = LoggerFactory.getLogger(Recovery.class);

	/**
	 * 构造器
	 * 
	 * @param connection: JDBC connection
	 * @param target: recovery的目录
	 */
	public Recovery(Connection connection, String target) {
		this.target = target;
		this.connection = connection;
	}

	/**
	 * 执行数据恢复
	 * 
	 * @param connection
	 * @param export
	 * @throws Exception
	 */
	public static void execute(Connection connection, File export) throws Exception {
		if (logger.isInfoEnabled()) {
			logger.info("Recovery start...");
			logger.info("Recovery.target: " + export.getAbsolutePath());
		}

		Exception exception = null;
		// A LOCK file in the directory keeps two runs from processing the same directory; creating
		// it is the check, so of two runs that start together only one goes on.
		File lock = new File(export, "LOCK");

		if (lock.createNewFile()) {
			try {
				// Files are processed in listFiles order, which is unspecified. The first failure
				// stops the remaining files.
				File[] files = export.listFiles();

				if (files != null) {
					for (File file : files) {
						if (file.getName().toLowerCase().endsWith(".txt")) {
							if (logger.isInfoEnabled()) {
								logger.info("import " + file.getAbsolutePath());
							}
							recovery(connection, file);
						}
					}
				}
			} catch (Exception e) {
				exception = e;
			}

			try {
				// The lock is removed whether or not the import failed, and the failure is
				// rethrown afterwards.
				lock.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (logger.isInfoEnabled()) {
				logger.info("Recovery is running...");
			}
		}

		if (logger.isInfoEnabled()) {
			logger.info("Recovery complete !");
		}

		if (exception != null) {
			throw exception;
		}
	}

	/**
	 * 文件recovery
	 * 
	 * @param connection: JDBC数据库连接
	 * @param file: 文件
	 * @throws Exception extends Exception
	 */
	public static void recovery(Connection connection, File file) throws Exception {
		InputStream input = null;
		InputStreamReader reader = null;

		try {
			// The stream is not closed in this method.
			input = new FileInputStream(file);
			reader = new InputStreamReader(input, "UTF-8");

			DataImport dataImport = new DataImport();
			DefaultHandler defaultHandler = new DefaultHandler(connection);
			dataImport.setProcessHandler(defaultHandler);
			// The file is read as UTF-8 and passed to DataImport with 500 and true as given.
			dataImport.execute(reader, 500, true);
		} catch (Exception e) {
			throw new Exception("Exception at: " + file.getAbsolutePath(), e);
		}
	}

	@Override
	public void run() {
		try {
			execute(connection, new File(target));
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			// run closes the connection when it finishes, so a Recovery instance can run only once
			// with a given connection.
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {
					// Ignore ...
				}
			}
		}
	}

	/**
	 * 获取 recovery目录
	 * 
	 * @return
	 */
	public String getTarget() {
		return target;
	}

	/**
	 * 设置 recovery目录
	 * 
	 * @param target: recovery目录
	 */
	public void setTarget(String target) {
		this.target = target;
	}

	/**
	 * 获取 JDBC的connection
	 * 
	 * @return
	 */
	public Connection getConnection() {
		return connection;
	}

	/**
	 * 设置 JDBC的connection
	 * 
	 * @param connection: JDBC的connection
	 */
	public void setConnection(Connection connection) {
		this.connection = connection;
	}
}
