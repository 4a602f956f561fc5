/*
 * Converts between byte counts and text with 1024-based units: parse reads sizes such as "1.5g",
 * and getSize formats a count in the largest unit that fits, rounded by keep.
 */
package com.zalsabex.util;

public class ByteUtil
{
	public static final long KB = 1024L;
	public static final long MB = 1024L * 1024L;
	public static final long GB = 1024L * 1024L * 1024L;
	public static final long TB = 1024L * 1024L * 1024L * 1024L;
	public static final long PB = 1024L * 1024L * 1024L * 1024L * 1024L;

	public static long parse(String value)
	{
		if(value == null)
		{
			return 0;
		}

		String temp = value.trim();
		if(temp.length() < 1)
		{
			return 0;
		}

		// The default unit has no multiplier. The first character that is neither a digit nor a
		// dot ends the number and becomes the unit, so "512K" gives 524288, and an unknown letter
		// returns the plain number.
		char u = 's';
		String n = temp;
		for(int i=0; i<temp.length(); i++)
		{
			char c = temp.charAt(i);
			if((c >= '0' && c <= '9') || c == '.')
			{
				continue;
			}

			n = temp.substring(0, i);
			u = Character.toLowerCase(temp.charAt(i));
			break;
		}

		// A number that fails to parse, such as "1.2.3" or the empty prefix of "k", leaves v at 0.
		float v = 0;
		try
		{
			v = Float.parseFloat(n);
		}
		catch(NumberFormatException neverHappen)
		{

		}

		if(Float.isNaN(v))
		{
			return 0;
		}

		if(u == 'k')
		{
			return (long)(v * KB);
		}
		else if(u == 'm')
		{
			return (long)(v * MB);
		}
		else if(u == 'g')
		{
			return (long)(v * GB);
		}
		else
		{
			return (long)v;
		}
	}

	public static double keep(double d, int precision)
	{
		// Scales by 10^precision, rounds, then scales back, so keep(1.46, 1) gives 15 / 10 = 1.5.
		return Math.round(d * Math.pow(10, precision)) / Math.pow(10, precision);
	}

	public static String getSize(long size)
	{
		return getSize(size, 1);
	}

	public static String getSize(long size, int precision)
	{
		if (size < KB)
		{
			return size + " B";
		}
		else if (size < MB)
		{
			return keep((1.0F * size) / KB, precision) + " KB";
		}
		else if (size < GB)
		{
			return keep((1.0F * size) / MB, precision) + " MB";
		}
		else if (size < TB)
		{
			return keep((1.0F * size) / GB, precision) + " GB";
		}
		else if (size < PB)
		{
			return keep((1.0F * size) / TB, precision) + " TB";
		}
		else
		{
			return keep((1.0F * size) / PB, precision) + " PB";
		}
	}
}
