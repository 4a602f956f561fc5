/*
 * Inherits every behaviour of StandardDialect; its name comes out as "db2".
 */
package com.zalsabex.exchange.database.dialect;

public class DB2Dialect extends StandardDialect {
}
