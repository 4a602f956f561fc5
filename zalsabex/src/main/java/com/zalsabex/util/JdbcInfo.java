/*
 * A plain holder for the details of a database and its driver. Each field is set and read through
 * its own getter and setter, with no checks and no derived values.
 */
package com.zalsabex.util;

import java.util.Map;

/**
 * What Jdbc.getJdbcInfo reads from a connection's DatabaseMetaData.
 */
public class JdbcInfo {
	private String databaseProductName;
	/**
	 * The product version is free text, kept apart from the numeric major and minor fields.
	 */
	private String databaseProductVersion;
	/**
	 * The int version fields stay 0 until they are set, so a 0 cannot be told apart from a field
	 * that was never filled.
	 */
	private int databaseMajorVersion;
	private int databaseMinorVersion;
	private String driverName;
	private String driverVersion;
	private int driverMajorVersion;
	private int driverMinorVersion;
	/**
	 * The JDBC major and minor versions are stored exactly as given, like the other version pairs.
	 */
	private int jdbcMajorVersion;
	private int jdbcMinorVersion;
	/**
	 * An extra map of named values; it stays null until setProperties is called.
	 */
	private Map<String, Object> properties;

	public String getDatabaseProductName() {
		return databaseProductName;
	}
	public void setDatabaseProductName(String databaseProductName) {
		this.databaseProductName = databaseProductName;
	}
	public String getDatabaseProductVersion() {
		return databaseProductVersion;
	}
	public void setDatabaseProductVersion(String databaseProductVersion) {
		this.databaseProductVersion = databaseProductVersion;
	}
	public int getDatabaseMajorVersion() {
		return databaseMajorVersion;
	}
	public void setDatabaseMajorVersion(int databaseMajorVersion) {
		this.databaseMajorVersion = databaseMajorVersion;
	}
	public int getDatabaseMinorVersion() {
		return databaseMinorVersion;
	}
	public void setDatabaseMinorVersion(int databaseMinorVersion) {
		this.databaseMinorVersion = databaseMinorVersion;
	}
	public String getDriverName() {
		return driverName;
	}
	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}
	public String getDriverVersion() {
		return driverVersion;
	}
	public void setDriverVersion(String driverVersion) {
		this.driverVersion = driverVersion;
	}
	public int getDriverMajorVersion() {
		return driverMajorVersion;
	}
	public void setDriverMajorVersion(int driverMajorVersion) {
		this.driverMajorVersion = driverMajorVersion;
	}
	public int getDriverMinorVersion() {
		return driverMinorVersion;
	}
	public void setDriverMinorVersion(int driverMinorVersion) {
		this.driverMinorVersion = driverMinorVersion;
	}
	public int getJdbcMajorVersion() {
		return jdbcMajorVersion;
	}
	public void setJdbcMajorVersion(int jdbcMajorVersion) {
		this.jdbcMajorVersion = jdbcMajorVersion;
	}
	public int getJdbcMinorVersion() {
		return jdbcMinorVersion;
	}
	public void setJdbcMinorVersion(int jdbcMinorVersion) {
		this.jdbcMinorVersion = jdbcMinorVersion;
	}
	/**
	 * Returns the same map that was set, so a caller's changes to it show through.
	 */
	public Map<String, Object> getProperties() {
		return properties;
	}
	public void setProperties(Map<String, Object> properties) {
		// The reference is stored as given, without a copy.
		this.properties = properties;
	}
}
