/*
 * Dumps each table the connection's dialect lists into a directory, one UTF-8 file per table, by
 * running a full select on it and handing the rows to the configured DataExport. A LOCK file in
 * the target directory keeps two runs on the same directory from overlapping. run() lets the job
 * go to a thread: it backs up into the directory named by target and then closes the connection.
 */
package com.zalsabex.exchange;

import com.zalsabex.exchange.database.Database;
import com.zalsabex.exchange.database.Table;
import com.zalsabex.exchange.database.dialect.Dialect;
import com.zalsabex.exchange.support.SqlSupport;
import com.zalsabex.util.Jdbc;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Backup implements Runnable {
	private String target;
	private Connection connection;
	/**
	 * Writes each table's rows; it has no default, so setDataExport must be called before execute
	 * or backup.
	 */
	private DataExport dataExport;

	private static final Logger logger = LoggerFactory.getLogger(Backup.class);
	
	public Backup() {
		
	}
	
	public Backup(Connection connection, String target) {
		this.target = target;
		this.connection = connection;
	}
	
	/** 备份数据 */
	public void backup(String tableName, File target) throws Exception {
		SqlQueryResultSet resultSet = null;
		
		try {
			resultSet = SqlSupport.query(connection, "select * from " + tableName);
			dataExport.execute(resultSet, tableName, target, "UTF-8", false);
		} finally {
			Jdbc.close(resultSet);
		}
	}
	
	/**
	 * 执行备份表数据
	 * @param target 备份目录
	 * @throws Exception 备份异常
	 */
	public void execute(File target) throws Exception {
		if (logger.isInfoEnabled()) {
			logger.info("Backup start...");
			logger.info("Backup.target: " + target.getAbsolutePath());
		}
		
		Exception exception = null;
		File lock = new File(target, "LOCK");
		if (!target.exists()) {
			target.mkdirs();
		}

		// Created after the directory exists so createNewFile does not fail on a missing parent;
		// creating it is the check, so of two backups that start together only one runs.
		if (lock.createNewFile()) {
			try {
				Dialect dialect = Database.getDialect(connection);
				// The name pattern % matches every table name, and only objects of type TABLE are
				// listed.
				List<Table> tableList = dialect.getTableList(null, null, "%", new String[]{"TABLE"}, false);
				if (tableList != null) {
					for (Table table : tableList) {
						String tableName = table.getTableName();
						SqlQueryResultSet resultSet = null;
						try {
							resultSet = SqlSupport.query(connection, "select * from " + tableName);
							// Each table goes to <tableName>.sql in target, replacing any earlier
							// file; an exception here ends the loop, so later tables are not
							// exported.
							dataExport.execute(resultSet, tableName, new File(target, tableName + ".sql"), "UTF-8", false);
							if (logger.isInfoEnabled()) {
								logger.info("backup table [" + tableName + "] successful !");
							}
						} finally {
							Jdbc.close(resultSet);
						}
					}
				} else {
					if (logger.isInfoEnabled()) {
						logger.info("no table to backup !");
						
					}
				}
			} catch (Exception e) {
				exception = e;
			}
			
			// Runs whether or not the export failed; a LOCK file left behind would make every
			// later call skip the backup.
			try {
				lock.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Another run holds the lock, so this call returns without exporting and without an
			// error.
			if (logger.isInfoEnabled()) {
				logger.info("Backup is running...");
			}
		}
		
		if (logger.isInfoEnabled()) {
			logger.info("Backup complete !");
		}
		
		if (exception != null) {
			throw exception;
		}
	}
	
	@Override
	public void run() {
		try {
			// Errors are printed, not propagated, and the connection is closed afterwards, so a
			// second run needs a new connection from setConnection.
			execute(new File(target));
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				try {connection.close();} catch (SQLException e) {}
			}
		}
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public DataExport getDataExport() {
		return dataExport;
	}

	public void setDataExport(DataExport dataExport) {
		this.dataExport = dataExport;
	}

	public Connection getConnection() {
		return connection;
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}
}
