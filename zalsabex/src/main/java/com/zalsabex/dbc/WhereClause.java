/*
 * A Criteria that defaults its prepend to and and passes false as its second constructor argument.
 */
package com.zalsabex.dbc;

public class WhereClause extends Criteria {

    public WhereClause() {
        super("and", false);
    }
    public WhereClause(String prepend) {
        super(prepend, false);
    }
}
