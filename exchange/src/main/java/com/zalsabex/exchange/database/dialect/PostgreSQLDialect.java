/*
 * Adapts StandardDialect. The database list comes from the connection's catalogs through
 * Jdbc.getCatalogs. Table listing passes a null schema to the superclass. process normalises a
 * column's type name, unsigned flag, Java type name and size fields. Table and column names are
 * returned unchanged instead of being case-adjusted.
 */
package com.zalsabex.exchange.database.dialect;

import com.zalsabex.exchange.database.Column;
import com.zalsabex.exchange.database.Table;
import com.zalsabex.util.Jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

public class PostgreSQLDialect extends StandardDialect {

    @Override
    public List<String> getDatabaseList(Connection connection) throws SQLException {
        return Jdbc.getCatalogs(connection);
    }

    @Override
    public List<Table> getTableList(String catalog, String schema, String pattern, String[] types, boolean fetchPk) throws SQLException {
        // The caller's schema argument is discarded and null is passed in its place, so only
        // catalog, pattern and types reach the superclass.
        return super.getTableList(catalog, null, pattern, types, fetchPk);
    }

    @Override
    public void process(Column column) {
        int jdbcTypeId = column.getDataType();
        String typeName = column.getTypeName();

        // convert runs before the UNSIGNED suffix is stripped, so it sees the type name as the
        // driver reported it.
        String javaTypeName = convert(column);
        if (typeName.endsWith("UNSIGNED")) {
            // Strips the 8-character suffix and the space before it, e.g. "INT UNSIGNED" becomes "INT".
            typeName = typeName.substring(0, typeName.length() - 8).trim();
            column.setTypeName(typeName);
            column.setUnsigned(true);
        }
        column.setJavaTypeName(javaTypeName);

        //date column.
        if (jdbcTypeId == Types.DATE || jdbcTypeId == Types.TIME || jdbcTypeId == Types.TIMESTAMP) {
            // Date, time and timestamp columns get size and decimal digits set to zero, so no
            // length or precision is carried for them.
            column.setColumnSize(0);
            column.setDecimalDigits(0);
        }

        // Long character and long binary columns are zeroed the same way.
        if (jdbcTypeId == Types.LONGVARCHAR || jdbcTypeId == Types.LONGVARBINARY) {
            column.setColumnSize(0);
            column.setDecimalDigits(0);
        }
    }

    @Override
    public String getTableName(String tableName) {
        return tableName;
    }

    @Override
    public String getColumnName(String columnName) {
        return columnName;
    }
}
