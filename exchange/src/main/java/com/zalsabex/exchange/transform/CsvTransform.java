/*
 * Turns a column value into a CSV field: non-null values are escaped by CSV.escape and null
 * becomes an empty field, so the quote and nullable settings are not used here.
 */
package com.zalsabex.exchange.transform;

import com.zalsabex.exchange.util.CSV;

public class CsvTransform extends AbstractTransform
{
	public CsvTransform()
	{
		super();
	}

	public CsvTransform(String quote)
	{
		super(quote, true);
	}

	public CsvTransform(String quote, boolean nullable)
	{
		super(quote, nullable);
	}

	@Override
	public String toString(Object value)
	{
		if(value != null)
		{
			String text = value.toString();
			return CSV.escape(text);
		}
		else
		{
			return "";
		}
	}
}
