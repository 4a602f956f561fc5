/*
 * Reuses MySqlDialect and overrides only getName, which reports "sqlite".
 */
package com.zalsabex.exchange.database.dialect;

public class SQLiteDialect extends MySqlDialect {

    @Override
    public String getName() {
        return "sqlite";
    }
}
