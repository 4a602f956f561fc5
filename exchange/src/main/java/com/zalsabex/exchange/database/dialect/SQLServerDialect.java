/*
 * Inherits every behaviour of StandardDialect; its name comes out as "sqlserver".
 */
package com.zalsabex.exchange.database.dialect;

public class SQLServerDialect extends StandardDialect {
}
