/*
 * Writes a java.util.Date column value as text. Null becomes NULL or an empty quoted value,
 * depending on nullable. With a DateFormat, the formatted date either replaces %d in the template
 * or is wrapped in the quote. Without one, the date is written as epoch milliseconds.
 */
package com.zalsabex.exchange.transform;

import java.text.DateFormat;
import java.util.Date;

public class DateTransform extends AbstractTransform
{
	private DateFormat dateFormat;

	private String template;

	public DateTransform()
	{
		super();
	}

	public DateTransform(String quote)
	{
		super(quote, true);
	}

	public DateTransform(String quote, boolean nullable)
	{
		super(quote, nullable);
	}

	public DateTransform(DateFormat dateFormat)
	{
		super();

		this.dateFormat = dateFormat;
	}

	public String getTemplate()
	{
		return template;
	}

	public void setTemplate(String template)
	{
		this.template = template;
	}

	public DateFormat getDateFormat()
	{
		return dateFormat;
	}

	public void setDateFormat(DateFormat dateFormat)
	{
		this.dateFormat = dateFormat;
	}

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
		else
		{
			// Any value that is not a Date throws ClassCastException here.
			Date date = (Date)value;

			if(dateFormat != null)
			{
				if(template != null)
				{
					// The template wins over the quote, and the quote is not added around it.
					return replace(template, "%d", dateFormat.format(date));
				}
				else
				{
					StringBuilder buffer = new StringBuilder();
					buffer.append(getQuote());
					buffer.append(dateFormat.format(date));
					buffer.append(getQuote());

					return buffer.toString();
				}
			}

			// Without a format, the template and quote are ignored; for example, one second after
			// the epoch is written as 1000.
			return String.valueOf(date.getTime());
		}
	}
}
