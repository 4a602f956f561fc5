/*
 * Escapes one CSV field. A value containing a comma, CR, LF or double quote is wrapped in double
 * quotes, with each inner quote doubled. Any other value comes back as the same string.
 */
package com.zalsabex.exchange.util;

public class CSV
{
	public static final String QUOTE = "\"";
	
	private CSV()
	{
	}

	public static String escape(String value)
	{
		if(value == null)
		{
			return "";
		}
		
		int length = value.length();
		StringBuilder buffer = null;
		
		for(int i=0; i<length; i++)
		{
			char c = value.charAt(i);
			
			if(c == ',' || c == '\r' || c == '\n')
			{
				// The buffer is created only at the first special char, with the opening quote and
				// the text before it. After that, every char is copied.
				if(buffer == null)
				{
					buffer = getBuffer(QUOTE, value, 0, i);
				}
				
				buffer.append(c);
			}
			else if (c == '"')
			{
				if(buffer == null)
				{
					// Quotes are doubled; for example, a"b becomes "a""b".
					buffer = getBuffer(QUOTE, value, 0, i);
				}
				
				buffer.append(c);
				buffer.append(c);
			}
			else
			{
				if(buffer != null)
				{
					buffer.append(c);
				}
			}
		}
		
		if(buffer != null)
		{
			buffer.append(QUOTE);
			return buffer.toString();
		}
		
		return value;
	}

	private static StringBuilder getBuffer(String quote, String value, int start, int end)
	{
		// The extra 20% of capacity leaves room for the added quotes without regrowing in common
		// cases.
		StringBuilder buffer = new StringBuilder((int)(value.length()*1.2));
		buffer.append(quote);
		
		if(end>start) 
		{
			buffer.append(value, start, end);
		}
		
		return buffer;
	}
}
