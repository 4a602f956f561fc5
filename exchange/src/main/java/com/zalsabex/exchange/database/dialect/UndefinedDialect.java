package com.zalsabex.exchange.database.dialect;

/**
 * For a database no dialect is known for; named by its product name.
 */
public class UndefinedDialect extends StandardDialect {
    private String productName;

    /**
     * getName() returns this product name as given, without lower-casing.
     */
    public UndefinedDialect(String productName) {
        this.productName = productName;
    }

    @Override
    public String getName() {
        return productName;
    }
}
