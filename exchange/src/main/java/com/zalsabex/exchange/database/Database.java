/*
 * Chooses a SQL dialect for a JDBC connection from the product name the driver reports. getDialect
 * normalizes that name and finds the first key of the classes table contained in it. It then
 * creates that dialect class reflectively and attaches the connection. When no key matches or
 * creation fails, an UndefinedDialect named after the product is used instead.
 */
package com.zalsabex.exchange.database;

import com.zalsabex.exchange.database.dialect.AccessDialect;
import com.zalsabex.exchange.database.dialect.DB2Dialect;
import com.zalsabex.exchange.database.dialect.DerbyDialect;
import com.zalsabex.exchange.database.dialect.Dialect;
import com.zalsabex.exchange.database.dialect.H2Dialect;
import com.zalsabex.exchange.database.dialect.HSQLDialect;
import com.zalsabex.exchange.database.dialect.MySqlDialect;
import com.zalsabex.exchange.database.dialect.Oracle10gDialect;
import com.zalsabex.exchange.database.dialect.Oracle11gDialect;
import com.zalsabex.exchange.database.dialect.Oracle9iDialect;
import com.zalsabex.exchange.database.dialect.OracleDialect;
import com.zalsabex.exchange.database.dialect.PostgreSQLDialect;
import com.zalsabex.exchange.database.dialect.SQLServerDialect;
import com.zalsabex.exchange.database.dialect.SQLiteDialect;
import com.zalsabex.exchange.database.dialect.SybaseDialect;
import com.zalsabex.exchange.database.dialect.TDDLDialect;
import com.zalsabex.exchange.database.dialect.UndefinedDialect;
import com.zalsabex.exchange.util.StringUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据库信息
 */
public class Database {
    private static Logger logger = LoggerFactory.getLogger(Database.class);

    /**
     * Maps a product-name fragment to its dialect class; keys are compared in lower case against
     * the name with spaces removed.
     */
    private static final Map<String, Class<?>> classes;
    static {
        classes = new HashMap<String, Class<?>>();
        classes.put("Access", AccessDialect.class);
        classes.put("DB2", DB2Dialect.class);
        classes.put("Derby", DerbyDialect.class);
        classes.put("H2", H2Dialect.class);
        classes.put("HSQL", HSQLDialect.class);
        classes.put("MySQL", MySqlDialect.class);
        classes.put("Oracle9", Oracle9iDialect.class);
        classes.put("Oracle10g", Oracle10gDialect.class);
        classes.put("Oracle11g", Oracle11gDialect.class);
        // A name holding Oracle9, Oracle10g or Oracle11g also contains oracle, and HashMap has no
        // set iteration order, so which of these keys matches first for such a name is not fixed.
        classes.put("Oracle", OracleDialect.class);
        classes.put("PostgreSQL", PostgreSQLDialect.class);
        classes.put("SQLite", SQLiteDialect.class);
        classes.put("SQLServer", SQLServerDialect.class);
        classes.put("Sybase", SybaseDialect.class);
        classes.put("TDDL", TDDLDialect.class);
    }

    /**
     * 根据数据库连接获取SQL数据库方言类
     * 
     * @param connection 数据库连接
     * @return 数据库方言类
     */
    public static Dialect getDialect(Connection connection) {
        String productName = null;
        try {
            DatabaseMetaData databaseMetaData = connection.getMetaData();
            productName = databaseMetaData.getDatabaseProductName();
        } catch (SQLException e) {
            // On failure productName stays null and the method returns null rather than a dialect.
            logger.error(e.getMessage(), e);
        }

        //未获取到数据库产品名称
        if (productName == null) {
            return null;
        }

        String name = null;
        Class<?> clazz = null;
        productName = productName.trim();
        logger.debug("database.productName: {}", productName);
        // A name of one character or less skips matching and goes straight to the undefined
        // dialect in its trimmed form.
        if (productName.length() > 1) {
            // e.g. Microsoft SQL Server becomes microsoftsqlserver, which contains sqlserver and
            // selects SQLServerDialect.
            productName = StringUtil.replace(productName, " ", "").toLowerCase();
            for (Map.Entry<String, Class<?>> entry : classes.entrySet()) {
                name = entry.getKey();
                if (productName.indexOf(name.toLowerCase()) > -1) {
                    clazz = entry.getValue();
                    break;
                }
            }
        }

        Dialect dialect = null;
        if (clazz != null) {
            try {
                // Class.newInstance needs an accessible no-argument constructor; any exception is
                // logged and leaves dialect null, so the fallback below applies.
                dialect = (Dialect) clazz.newInstance();
                dialect.setConnection(connection);
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }
        if (dialect == null) {
            // The undefined dialect gets the normalized name: lower case without spaces when it
            // was longer than one character.
            dialect = getUndefinedDialect(productName, connection);
        }

        return dialect;
    }

    private static UndefinedDialect getUndefinedDialect(String productName, Connection connection) {
        UndefinedDialect dialect = new UndefinedDialect(productName);
        dialect.setConnection(connection);
        return dialect;
    }
}
