/*
 * Copies each primitive array into a new boxed array of the same length, one element at a time
 * through autoboxing. The input is left unchanged, and an empty input gives an empty result.
 */
package com.zalsabex.dbc.parser;

/**
 * Boxes primitive arrays for Converter.
 */
public class Wrap {
	/**
	 * A null array throws NullPointerException at array.length, since nothing checks for it first.
	 */
	public static Integer[] wrap(int[] array) {
		Integer[] result = new Integer[array.length];
		for (int i = 0; i < array.length; i++) {
			result[i] = array[i];
		}
		return result;
	}

	public static Float[] wrap(float[] array) {
		Float[] result = new Float[array.length];
		for (int i = 0; i < array.length; i++) {
			result[i] = array[i];
		}
		return result;
	}

	public static Double[] wrap(double[] array) {
		Double[] result = new Double[array.length];
		for (int i = 0; i < array.length; i++) {
			result[i] = array[i];
		}
		return result;
	}

	public static Long[] wrap(long[] array) {
		Long[] result = new Long[array.length];
		for (int i = 0; i < array.length; i++) {
			result[i] = array[i];
		}
		return result;
	}

	public static Byte[] wrap(byte[] array) {
		Byte[] result = new Byte[array.length];
		for (int i = 0; i < array.length; i++) {
			result[i] = array[i];
		}
		return result;
	}

	public static Short[] wrap(short[] array) {
		Short[] result = new Short[array.length];
		for (int i = 0; i < array.length; i++) {
			result[i] = array[i];
		}
		return result;
	}

	/**
	 * Each char is boxed into its own Character, in the same index order as the input.
	 */
	public static Character[] wrap(char[] array) {
		Character[] result = new Character[array.length];
		for (int i = 0; i < array.length; i++) {
			result[i] = array[i];
		}
		return result;
	}

	/**
	 * Booleans box to Boolean.TRUE or Boolean.FALSE, so the result shares those two instances.
	 */
	public static Boolean[] wrap(boolean[] array) {
		Boolean[] result = new Boolean[array.length];
		for (int i = 0; i < array.length; i++) {
			result[i] = array[i];
		}
		return result;
	}
}
