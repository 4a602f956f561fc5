/*
 * Writes a column value as quoted text. toString passes non-null values to getString, which then
 * picks the text. Binary values become a fixed marker, and Clob and Reader contents are read fully
 * into a string. Anything else uses its own toString. An IOException while reading is turned into
 * SQLException, which toString logs and answers with NULL.
 */
package com.zalsabex.exchange.transform;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StringTransform extends AbstractTransform
{
	private static final Logger logger = LoggerFactory.getLogger(StringTransform.class);
	
	public StringTransform()
	{
		super();
	}

	public StringTransform(String quote)
	{
		super(quote, true);
	}

	public StringTransform(String quote, boolean nullable)
	{
		super(quote, nullable);
	}

	@Override
	public String toString(Object value)
	{
		if(value != null)
		{
			try
			{
				String text = StringTransform.getString(value);
				return quote(text);
			}
			catch(SQLException e)
			{
				//记录并忽略
				logger.info(e.getMessage(), e);
				// A value that cannot be read gives NULL even when nullable is false.
				return "NULL";
			}
		}
		else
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
	}

	//处理大对象
	private static String getString(Object value) throws SQLException
	{
		if(value == null)
		{
			return null;
		}

		try
		{
			// Binary contents are never read; a fixed marker stands in for them in the output.
			if(value instanceof Blob || value instanceof InputStream || value instanceof byte[])
			{
				//值不需要, 舍弃
				return "<<BLOB>>";
			}

			if(value instanceof Clob)
			{
				//处理超长文本字段
				Clob clob = (Clob)value;
				// The character stream is read to the end and closed.
				try(Reader reader = clob.getCharacterStream())
				{
					return StringTransform.toString(reader);
				}
			}

			if(value instanceof Reader)
			{
				// A Reader passed in directly is read to the end but not closed here, unlike the
				// Clob's own stream.
				return toString((Reader)value);
			}

			return value.toString();
		}
		catch(IOException e)
		{
			// Wrapping the IOException lets toString deal with every read failure in one
			// SQLException catch.
			throw new SQLException(e);
		}
	}

	private static String toString(Reader reader) throws IOException
	{
		int length = 0;
		char[] cbuf = new char[2048];

		StringBuilder buffer = new StringBuilder();

		// Reads in chunks of up to 2048 chars until read returns -1 at end of stream.
		while((length = reader.read(cbuf, 0, 2048)) > 0)
		{
			buffer.append(cbuf, 0, length);
		}

		return buffer.toString();
	}
}
