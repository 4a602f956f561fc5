/*
 * Inherits every behaviour of StandardDialect; its name comes out as "oracle9i".
 */
package com.zalsabex.exchange.database.dialect;

public class Oracle9iDialect extends StandardDialect {
}
