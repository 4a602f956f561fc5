/*
 * Declares how a builder maps properties to fields, reads bean values and yields SQL with
 * parameters.
 */
package com.zalsabex.dbc;

import java.util.Map;

public interface SqlBuilder {
	void setProperty(String property, String field);
	Map<String, String> getProperties();

	Object getValue(Object bean, String name);

	String getSql();
	Object[] getParameters(Object bean);
	void setup(Object bean);
}
