/*
 * Inherits every behaviour of StandardDialect; its name comes out as "oracle".
 */
package com.zalsabex.exchange.database.dialect;

public class OracleDialect extends StandardDialect {
}
