/*
 * Splits a host list into distinct entries, joins lists back into text, and turns "host:port"
 * entries into socket addresses. join(String, String) and getAddresses both go through parse, so
 * duplicate and blank entries are dropped before either step.
 */
package com.zalsabex.util;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Hosts
{
	public static List<String> parse(String addresses)
	{
		if(addresses == null)
		{
			throw new NullPointerException("Null host list");
		}

		int start = 0;
		int length = addresses.length();
		char c;

		Set<String> set = new HashSet<String>();
		List<String> addrs = new ArrayList<String>();

		for(int i=0; i < addresses.length(); i++)
		{
			c = addresses.charAt(i);
			// Commas, semicolons, spaces and control characters all separate entries, so "a:1,
			// a:1;b:2" yields a:1 and b:2, and the repeat is dropped.
			if(c != ',' && c != ';' && c > 32)
			{
				continue;
			}
			else
			{
                if(i > start)
                {
                	String host = addresses.substring(start, i).trim();
                	if(host.length() > 0 && !set.contains(host))
                	{
                		set.add(host);
                		addrs.add(host);
                	}
                }
                start = i + 1;
			}
		}

		// Picks up the last entry, which has no separator after it.
		if(start < length)
		{
        	String host = addresses.substring(start, length).trim();
        	if(host.length() > 0 && !set.contains(host))
        	{
        		set.add(host);
        		addrs.add(host);
        	}
		}
		return addrs;
	}

	public static String join(String addresses, String separator)
	{
		List<String> list = parse(addresses);
		return join(list, separator, true, true);
	}

	public static String join(List<String> list, String separator, boolean trim, boolean ignoreBlank)
	{
		if( list == null || list.isEmpty() )
		{
			return "";
		}

		boolean prepend = false;
		StringBuilder buffer = new StringBuilder();

		for(String item : list)
		{
			if(item == null)
			{
				continue;
			}

			// ignoreBlank also forces trimming, so an item made only of whitespace counts as
			// blank.
			if(trim || ignoreBlank)
		    {
				item = item.trim();
		    }

			if(ignoreBlank && item.isEmpty())
			{
				continue;
			}

			if( prepend )
			{
				buffer.append( separator );
			}

			buffer.append(item);
			prepend = true;
		}

		return buffer.toString();
	}

	public static List<InetSocketAddress> getAddresses(String addresses)
	{
		List<InetSocketAddress> hosts = new ArrayList<InetSocketAddress>();
		List<String> list = parse(addresses);
		for(String address : list)
		{
			hosts.add(getInetSocketAddress(address));
		}
		return hosts;
	}

	public static InetSocketAddress getInetSocketAddress(String address)
	{
		// The last colon splits host from port, so "::1:80" keeps "::1" as the host. A colon at
		// index 0 or no colon is rejected, and a non-numeric port makes parseInt throw
		// NumberFormatException.
		int index = address.lastIndexOf(':');
		if(index < 1)
		{
			throw new IllegalArgumentException("Invalid host: "+ address);
		}

		String host = address.substring(0, index).trim();
		String port = address.substring(index+1).trim();
		return new InetSocketAddress(host, Integer.parseInt(port));
	}
}
