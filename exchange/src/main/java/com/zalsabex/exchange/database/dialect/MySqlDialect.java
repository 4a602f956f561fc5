package com.zalsabex.exchange.database.dialect;

/**
 * MySQL; its name lets SqlSupport stream query results.
 */
public class MySqlDialect extends StandardDialect {

    /**
     * Only the name is changed; everything else comes from StandardDialect.
     */
    @Override
    public String getName() {
        return "mysql";
    }
}
