/*
 * Declares a dialect that inherits all of Oracle9iDialect's behaviour and overrides nothing.
 */
package com.zalsabex.exchange.database.dialect;

public class Oracle11gDialect extends Oracle9iDialect {
}
