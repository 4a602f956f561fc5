package com.zalsabex.exchange.database.dialect;

import com.zalsabex.exchange.database.Column;
import com.zalsabex.exchange.database.Table;

import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

/**
 * Connection-bound access to database metadata, with per-database naming, type mapping and
 * escaping.
 */
public interface Dialect {

    /**
     * Connection used by the methods that take no connection argument.
     */
    Connection getConnection();

    void setConnection(Connection connection);

    String getName();

    /**
     * Get all database.
     *
     * @param connection java.sql.Connection.
     * @return list.
     * @throws SQLException SQLException.
     */
    List<String> getDatabaseList(Connection connection) throws SQLException;

    /**
     * Get table list.
     *
     * @param catalog  Catalog.
     * @param schema   Schema.
     * @param pattern  Table name pattern, e.g "%" or "table_%" or "table".
     * @param types    Table type: TABLE, VIEW, SYSTEM TABLE, ALIAS, SYNONYM.
     * @param withMeta Include meta data.
     * @return list.
     * @throws SQLException SQLException.
     */
    List<Table> getTableList(String catalog, String schema, String pattern, String[] types, boolean withMeta) throws SQLException;

    /**
     * Looks a table up by name alone, with no catalog or schema given.
     */
    Table getTable(String name) throws SQLException;

    /**
     * Get table.
     *
     * @param catalog Catalog.
     * @param schema  Schema.
     * @param name    Table name.
     * @return Table.
     * @throws SQLException SQLException.
     */
    Table getTable(String catalog, String schema, String name) throws SQLException;

    /**
     * Get table.
     *
     * @param catalog Catalog.
     * @param schema  Schema.
     * @param name    Table name.
     * @param types   Table type: TABLE, VIEW, SYSTEM TABLE, ALIAS, SYNONYM.
     * @return Table, return null if not found the table.
     * @throws SQLException SQLException.
     */
    Table getTable(String catalog, String schema, String name, String[] types) throws SQLException;

    /**
     * Builds a table description from the columns of a query result.
     */
    Table getTable(ResultSetMetaData rsmd) throws SQLException;

    /**
     * Fills in derived fields of a column read from metadata, such as its Java type name.
     */
    void process(Column column);

    /**
     * Get type name by java.sql.Types.
     *
     * @param col Column.
     * @return Type name.
     */
    String convert(Column col);

    /**
     * Make the table name as right case: upper, lower or mixed.
     *
     * @param tableName Table name.
     * @return Table name.
     */
    String getTableName(String tableName);

    /**
     * Make the column name as right case: upper, lower or mixed.
     *
     * @param columnName Column name.
     * @return Column name.
     */
    String getColumnName(String columnName);

    /**
     * @param name schema.
     * @return the escaped string.
     */
    String escape(String name);
}
