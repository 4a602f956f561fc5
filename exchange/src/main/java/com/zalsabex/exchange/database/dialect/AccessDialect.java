/*
 * Inherits every behaviour of StandardDialect; its name comes out as "access".
 */
package com.zalsabex.exchange.database.dialect;

public class AccessDialect extends StandardDialect {
}
