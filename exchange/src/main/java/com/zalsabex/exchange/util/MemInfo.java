/*
 * Logs JVM and memory figures and formats byte counts in binary units. env and mem print nothing
 * unless debug logging is on. Both pass each Runtime figure to getSize with two decimals. getSize
 * picks the largest unit the value reaches and rounds with keep.
 */
package com.zalsabex.exchange.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MemInfo
{
	private static final Logger logger = LoggerFactory.getLogger(MemInfo.class);
	
	public static final long KB = 1024;
	public static final long MB = 1024*KB;
	public static final long GB = 1024*MB;
	public static final long TB = 1024*GB;
	/**
	 * Units step by 1024; anything at or above PB is shown in PB.
	 */
	public static final long PB = 1024*TB;
	
	public static void env()
	{
		if(logger.isDebugEnabled())
		{
			Runtime runtime = Runtime.getRuntime();
			
			logger.debug("==================== environment =====================");
			logger.debug(" OS: {}{} {}", System.getProperty("os.name"), System.getProperty("os.version"), System.getProperty("os.arch"));
			logger.debug("CPU: {} cores", runtime.availableProcessors());
			logger.debug("JVM: {}", System.getProperty("java.version"));

			logger.debug("MEM:" );
			logger.debug("      max: {}", MemInfo.getSize(runtime.maxMemory(), 2));
			logger.debug("    total: {}", MemInfo.getSize(runtime.totalMemory(), 2));
			logger.debug("     free: {}", MemInfo.getSize(runtime.freeMemory(), 2));
			// Used memory is total minus free, taken from two separate Runtime calls.
			logger.debug("      use: {}\r\n", MemInfo.getSize(runtime.totalMemory()-runtime.freeMemory(), 2));
		}
	}
	
	public static void mem()
	{
		if(logger.isDebugEnabled())
		{
			Runtime runtime = Runtime.getRuntime();
			
			logger.debug("==================== memory =====================");
			logger.debug("      max: {}", MemInfo.getSize(runtime.maxMemory(), 2));
			logger.debug("    total: {}", MemInfo.getSize(runtime.totalMemory(), 2));
			logger.debug("     free: {}", MemInfo.getSize(runtime.freeMemory(), 2));
			logger.debug("      use: {}\r\n", MemInfo.getSize(runtime.totalMemory()-runtime.freeMemory(), 2));
		}
	}
	
	public static double keep(double n, int precision)
	{
		// Rounds half up to the given number of decimals; for example, keep(1.23456, 2) scales to
		// 123.456, rounds to 123 and divides back to 1.23.
		return Math.round(n*Math.pow(10, precision))/Math.pow(10, precision);
	}

	public static String getSize(long byteSize)
	{
		return getSize(byteSize, 1);
	}

	public static String getSize(long byteSize, int precision)
	{
		// Below 1024 the count is shown as whole bytes with no rounding.
		if(byteSize < MemInfo.KB)
		{
			return byteSize+" B";
		}
		else if(byteSize < MemInfo.MB)
		{
			// For example, 1536 bytes is 1.5 KB, and 1048576 reaches the next branch as 1.0 MB.
			return keep((float)byteSize/MemInfo.KB, precision)+" KB";
		}
		else if(byteSize < MemInfo.GB)
		{
			return keep((float)byteSize/MemInfo.MB, precision)+" MB";
		}
		else if(byteSize < MemInfo.TB)
		{
			return keep((float)byteSize/MemInfo.GB, precision)+" GB";
		}
		else if(byteSize < MemInfo.PB)
		{
			return keep((float)byteSize/MemInfo.TB, precision)+" TB";
		}
		else
		{
			return keep((float)byteSize/MemInfo.PB, precision)+" PB";
		}
	}
}
