/*
 * Declares a dialect that inherits all of StandardDialect's behaviour and overrides nothing.
 */
package com.zalsabex.exchange.database.dialect;

public class SybaseDialect extends StandardDialect {
}
