/*
 * Describes a database through the standard JDBC metadata calls: it lists catalogs and tables,
 * reads each table's columns, and maps each column's Types code to a Java type name that the
 * export and import code branch on. The connection set on it is shared state that getTableList and
 * getTableName use, so setConnection must come first; getDatabaseList uses the connection passed
 * to it instead. Identifier case follows what the database reports.
 */
package com.zalsabex.exchange.database.dialect;

import com.zalsabex.dbc.parser.Where;
import com.zalsabex.exchange.database.Column;
import com.zalsabex.exchange.database.Table;
import com.zalsabex.util.Jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * A dialect that reads everything from JDBC metadata; the named dialects extend it.
 */
public class StandardDialect implements Dialect {
    private Connection connection;

    @Override
    public Connection getConnection() {
        return connection;
    }

    @Override
    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    /**
     * The class name without "Dialect", in lower case: H2Dialect gives "h2".
     */
    @Override
    public String getName() {
        // Every occurrence of "Dialect" is removed, not only a trailing one.
        return getClass().getSimpleName().replace("Dialect", "").toLowerCase();
    }

    @Override
    public List<String> getDatabaseList(Connection connection) throws SQLException {
        return Jdbc.getCatalogs(connection);
    }

    /**
     * With no catalog and no schema, lists the tables of the connection's own catalog and schema.
     */
    @Override
    public List<Table> getTableList(String catalog, String schema, String pattern, String[] types, boolean withMeta) throws SQLException {
        // Only when both are null; if just one is given, the other stays null, which JDBC takes as
        // not narrowing the search by it.
        if (catalog == null && schema == null) {
            catalog = connection.getCatalog();
            schema = connection.getSchema();
        }
        DatabaseMetaData metaData = connection.getMetaData();
        List<Table> tables = new ArrayList<Table>();
        // The pattern follows JDBC's LIKE rules, so "_" and "%" are wildcards; null types means
        // every table type.
        ResultSet resultSet = metaData.getTables(catalog, schema, pattern, types);
        try {
            while (resultSet.next()) {
                Table table = new Table();
                table.setTableName(resultSet.getString("TABLE_NAME"));
                tables.add(table);
            }
        } finally {
            Jdbc.close(resultSet);
        }
        // Columns are read only after the table cursor is closed, so at most one metadata result
        // set is open at a time; without withMeta each table's columns stay null.
        if (withMeta) {
            for (Table table : tables) {
                table.setColumns(getColumns(metaData, catalog, schema, table.getTableName()));
            }
        }
        return tables;
    }

    protected List<Column> getColumns(DatabaseMetaData metaData, String catalog, String schema, String tableName) throws SQLException {
        List<Column> columns = new ArrayList<Column>();
        // JDBC orders these rows by ordinal position, so the list follows the table definition.
        ResultSet resultSet = metaData.getColumns(catalog, schema, tableName, "%");
        try {
            while (resultSet.next()) {
                Column column = new Column();
                column.setColumnName(resultSet.getString("COLUMN_NAME"));
                column.setTypeName(resultSet.getString("TYPE_NAME"));
                column.setDataType(resultSet.getInt("DATA_TYPE"));
                column.setColumnSize(resultSet.getInt("COLUMN_SIZE"));
                column.setDecimalDigits(resultSet.getInt("DECIMAL_DIGITS"));
                // Only columnNoNulls makes a column not nullable; columnNullableUnknown counts as
                // nullable.
                column.setNullable(resultSet.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls);
                // Must run before the column is used, since it sets javaTypeName and variableName.
                process(column);
                columns.add(column);
            }
        } finally {
            Jdbc.close(resultSet);
        }
        return columns;
    }

    @Override
    public Table getTable(String name) throws SQLException {
        return getTable(null, null, name);
    }

    @Override
    public Table getTable(String catalog, String schema, String name) throws SQLException {
        return getTable(catalog, schema, name, null);
    }

    @Override
    public Table getTable(String catalog, String schema, String name, String[] types) throws SQLException {
        // The name is case-folded and then used as a pattern, so only the first of several matches
        // is returned; no match gives null.
        List<Table> tables = getTableList(catalog, schema, getTableName(name), types, true);
        return tables.isEmpty() ? null : tables.get(0);
    }

    @Override
    public Table getTable(ResultSetMetaData rsmd) throws SQLException {
        List<Column> columns = new ArrayList<Column>();
        for (int i = 1, count = rsmd.getColumnCount(); i <= count; i++) {
            Column column = new Column();
            // The label, not the name, so an alias in the select list becomes the column name.
            column.setColumnName(rsmd.getColumnLabel(i));
            column.setTypeName(rsmd.getColumnTypeName(i));
            column.setDataType(rsmd.getColumnType(i));
            // Precision and scale take the place of COLUMN_SIZE and DECIMAL_DIGITS.
            column.setColumnSize(rsmd.getPrecision(i));
            column.setDecimalDigits(rsmd.getScale(i));
            column.setNullable(rsmd.isNullable(i) != ResultSetMetaData.columnNoNulls);
            process(column);
            columns.add(column);
        }
        Table table = new Table();
        // Taken from the first column only; a result with no columns gets a null name.
        table.setTableName(rsmd.getColumnCount() > 0 ? rsmd.getTableName(1) : null);
        table.setColumns(columns);
        return table;
    }

    /**
     * Sets the Java type name and the variable name, the column name in lower camel case
     * ("USER_NAME" gives "userName").
     */
    @Override
    public void process(Column column) {
        column.setJavaTypeName(convert(column));
        column.setVariableName(Where.camel(column.getColumnName()));
    }

    @Override
    public String convert(Column col) {
        // Example: a DECIMAL(10,2) column gives "java.math.BigDecimal"; a code not listed, such as
        // ARRAY, gives "Object".
        switch (col.getDataType()) {
            case Types.BIT:
            case Types.BOOLEAN:
                return "boolean";
            case Types.TINYINT:
                return "byte";
            case Types.SMALLINT:
                return "short";
            case Types.INTEGER:
                return "int";
            case Types.BIGINT:
                return "long";
            case Types.REAL:
                return "float";
            // JDBC FLOAT is double precision, so it maps with DOUBLE; only REAL maps to float.
            case Types.FLOAT:
            case Types.DOUBLE:
                return "double";
            case Types.NUMERIC:
            case Types.DECIMAL:
                return "java.math.BigDecimal";
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.CLOB:
            case Types.NCLOB:
                return "String";
            // All date and time kinds share "java.util.Date", the exact string that
            // SqlQueryResultSet and DataImport test for.
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
            case Types.TIME_WITH_TIMEZONE:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return "java.util.Date";
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return "byte[]";
            default:
                return "Object";
        }
    }

    /**
     * The name in the case the database stores unquoted identifiers in.
     */
    @Override
    public String getTableName(String tableName) {
        try {
            // On H2, which stores upper case, "item" becomes "ITEM"; the name must not be null
            // when the database folds case.
            DatabaseMetaData metaData = connection.getMetaData();
            if (metaData.storesUpperCaseIdentifiers()) {
                return tableName.toUpperCase();
            }
            if (metaData.storesLowerCaseIdentifiers()) {
                return tableName.toLowerCase();
            }
        } catch (SQLException e) {
        }
        // If the metadata cannot be read, the name is returned as given.
        return tableName;
    }

    @Override
    public String getColumnName(String columnName) {
        // Columns follow the same case rule as tables.
        return getTableName(columnName);
    }

    /**
     * The name as a quoted identifier.
     */
    @Override
    public String escape(String name) {
        // Each embedded double quote is doubled: a"b becomes "a""b".
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
