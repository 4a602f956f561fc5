package com.zalsabex.util;

public class ClassUtil {
	/**
	 * Loads the class by name and creates it with its no-argument constructor.
	 */
	public static Object getInstance(String className) throws Exception {
		// Class.forName also runs the class's static initializer. An exception from the
		// constructor arrives wrapped in InvocationTargetException.
		return Class.forName(className).getDeclaredConstructor().newInstance();
	}
}
