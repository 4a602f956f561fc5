/*
 * Declares a dialect that inherits all of MySqlDialect's behaviour and overrides nothing.
 */
package com.zalsabex.exchange.database.dialect;

public class TDDLDialect extends MySqlDialect {
}
