package com.zalsabex.exchange.util;

import java.io.Closeable;
import java.io.IOException;

public class IO {
	/**
	 * Closes quietly; null is ignored.
	 */
	public static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}
}
