package com.zalsabex.exchange.transform;

import com.zalsabex.exchange.util.StringUtil;

/**
 * The quote that wraps text values and whether null is written as NULL. The defaults, a single
 * quote and nullable, make SQL literals.
 */
public abstract class AbstractTransform implements DataTransform
{
	private String quote;

	private boolean nullable;

	public AbstractTransform()
	{
		this("'", true);
	}

	public AbstractTransform(String quote, boolean nullable)
	{
		this.quote = quote;
		this.nullable = nullable;
	}

	/**
	 * Wraps the text in the quote, doubling each quote inside it.
	 */
	public String quote(String text)
	{
		// A null or empty quote turns off both wrapping and escaping, so text is returned as is.
		if(quote == null || quote.length() < 1)
		{
			return text;
		}

		// With the default quote, it's becomes 'it''s'.
		return quote + replace(text, quote, quote + quote) + quote;
	}

	public String replace(String text, String search, String replacement)
	{
		return StringUtil.replace(text, search, replacement);
	}

	@Override
	public Object convert(Object value)
	{
		// Values pass through unchanged unless a subclass overrides this.
		return value;
	}

	public String getQuote()
	{
		return quote;
	}

	public void setQuote(String quote)
	{
		this.quote = quote;
	}

	public boolean getNullable()
	{
		return nullable;
	}

	public void setNullable(boolean nullable)
	{
		this.nullable = nullable;
	}
}
