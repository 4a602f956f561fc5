/*
 * Writes a numeric or boolean column value as text. Null is handled as in the other transforms.
 * Otherwise format picks the text: booleans become 1 or 0, boxed integer types use toString, and
 * other numbers go through the optional NumberFormat. The result then replaces %d in the template,
 * or is wrapped in the quote when there is no template.
 */
package com.zalsabex.exchange.transform;

import java.text.NumberFormat;

public class NumberTransform extends AbstractTransform
{
	private NumberFormat numberFormat;

	private String template;

	@Override
	public String toString(Object value)
	{
		if(value == null)
		{
			if(getNullable())
			{
				return "NULL";
			}
			else
			{
				return quote("");
			}
		}

		String text = format(value);

		//模板化输出
		if(template != null)
		{
			// With a template the quote is not added; for example, template "CAST(%d AS INT)" with
			// 5 gives CAST(5 AS INT).
			return replace(template, "%d", text);
		}

		StringBuilder buffer = new StringBuilder();
		buffer.append(getQuote());
		buffer.append(text);
		buffer.append(getQuote());

		return buffer.toString();
	}

	private String format(Object value)
	{
		if(value instanceof Boolean)
		{
			// true is written as 1 and false as 0, for targets that store booleans as numbers.
			return ((Boolean)value) == true ? "1" : "0";
		}

		if(value instanceof Byte || value instanceof Short || value instanceof Integer || value instanceof Long)
		{
			//整形数据直接输出
			return value.toString();
		}

		// Float, Double and other non-integer Number values are formatted by the number format;
		// without one they are written as their plain text.
		if(numberFormat == null)
		{
			return value.toString();
		}

		// The Float is unboxed so that format(double) is used.
		if(value instanceof Float)
		{
			float data = ((Float)value).floatValue();
			return numberFormat.format(data);
		}

		if(value instanceof Double)
		{
			double data = ((Double)value).doubleValue();
			return numberFormat.format(data);
		}

		if(value instanceof Number)
		{
			// Other Number types, such as BigDecimal, go to NumberFormat.format(Object).
			return numberFormat.format(value);
		}

		// Values that are not numbers, such as a String, are written as their own text.
		return value.toString();
	}

	public NumberFormat getNumberFormat()
	{
		return numberFormat;
	}

	public void setNumberFormat(NumberFormat numberFormat)
	{
		this.numberFormat = numberFormat;
	}

	public String getTemplate()
	{
		return template;
	}

	public void setTemplate(String template)
	{
		this.template = template;
	}
}
