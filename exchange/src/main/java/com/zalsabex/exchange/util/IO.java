package com.zalsabex.exchange.util;

import com.zalsabex.util.Jdbc;

import java.io.Closeable;

public class IO {
	/**
	 * Closes quietly; null is ignored.
	 */
	public static void close(Closeable closeable) {
		// Closing is delegated to Jdbc.close, so both share the same quiet, null-tolerant
		// behaviour.
		Jdbc.close(closeable);
	}
}
