/*
 * Contract for turning a column value into output text (toString) or into another object
 * (convert).
 */
package com.zalsabex.exchange.transform;

public interface DataTransform
{
	public String toString(Object value);
	
	public Object convert(Object value);
}
