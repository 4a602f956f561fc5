/*
 * Converts a loosely typed value into the Java type a caller asks for, returning null instead of
 * throwing when a conversion fails. cast picks one scalar getter or one array getter from the
 * target class, treating primitive and wrapper classes alike, and returns the value unchanged for
 * any other class. Scalar getters take the first element of an array, list or map and convert it
 * recursively. Array getters flatten the input with getArray, convert each element and drop the
 * failures. The class holds no state.
 */
package com.zalsabex.dbc.parser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Converter {
	
	/**
	 * The result is always boxed, so int.class and Integer.class give the same result. A null
	 * result is possible for every primitive target, e.g. cast("abc", int.class) gives null, so a
	 * caller that unboxes must check for null first. A null valueType returns value as it is.
	 */
	public static Object cast(Object value, Class<?> valueType) {
		if(valueType == null) {
			return value;
		}
		if(valueType == int.class || valueType == Integer.class) {
			return getInteger(value);
		}
		if(valueType == float.class || valueType == Float.class) {
			return getFloat(value);
		}
		if(valueType == double.class || valueType == Double.class) {
			return getDouble(value);
		}
		if(valueType == long.class || valueType == Long.class) {
			return getLong(value);
		}
		if(valueType == boolean.class || valueType == Boolean.class) {
			return getBoolean(value);
		}
		if(valueType == byte.class || valueType == Byte.class) {
			return getByte(value);
		}
		if(valueType == short.class || valueType == Short.class) {
			return getShort(value);
		}
		if(valueType == char.class || valueType == Character.class) {
			return getChar(value);
		}
		if(valueType == String.class) {
			return getString(value);
		}
		if(valueType == int[].class || valueType == Integer[].class) {
			return getIntegerValues(value);
		}
		if(valueType == float[].class || valueType == Float[].class) {
			return getFloatValues(value);
		}
		if(valueType == double[].class || valueType == Double[].class) {
			return getDoubleValues(value);
		}
		if(valueType == long[].class || valueType == Long[].class) {
			return getLongValues(value);
		}
		if(valueType == boolean[].class || valueType == Boolean[].class) {
			return getBooleanValues(value);
		}
		if(valueType == byte[].class || valueType == Byte[].class) {
			return getByteValues(value);
		}
		if(valueType == short[].class || valueType == Short[].class) {
			return getShortValues(value);
		}
		if(valueType == char[].class || valueType == Character[].class) {
			return getCharValues(value);
		}
		if(valueType == String[].class) {
			return getStringValues(value);
		}
		// Date subclasses and every other unmatched class, such as List or a bean type, get the
		// value back with no conversion and no type check.
		if(Date.class.isAssignableFrom(valueType)) {
			return value;
		}
		return value;
	}
	/**
	 * Goes through getString, so an array, list or map yields the first character of its first
	 * element's text, e.g. new int[]{42} gives '4'. Null or an empty string gives null.
	 */
	private static Character getChar(Object value) {
		String temp = getString(value);
		if(temp != null && temp.length() > 0) {
			return temp.charAt(0);
		}
		return null;
	}
	/**
	 * Only the exact lower-case text "true" maps to true. "TRUE", "1" or "yes" give false rather
	 * than null, so unlike the numeric getters this never reports a parse failure for text. An
	 * empty container yields null through getElement.
	 */
	private static Boolean getBoolean(Object value) {
		if(value == null) {
			return null;
		}
		if(value instanceof Boolean) {
			return (Boolean)value;
		}
		if(value instanceof String) {
			return ((String)value).equals("true");
		}
		if(value.getClass().isArray()) {
			return getBoolean(getElement(value, 0));
		}
		if(value instanceof List) {
			return getBoolean(getElement((List<?>)value, 0));
		}
		// For a map the first element is a Map.Entry, not its value, and which entry comes first
		// follows the map's iteration order. The usual entry text is key=value, so it ends at the
		// toString check as false.
		if(value instanceof Map) {
			return getBoolean(getElement(((Map<?, ?>)value).entrySet(), 0));
		}
		return "true".equals(value.toString());
	}
	/**
	 * Numbers are narrowed by byteValue, which wraps silently, e.g. 300 becomes 44. The text "300"
	 * is out of range for parseByte and gives null.
	 */
	private static Byte getByte(Object value) {
		if(value == null) {
			return null;
		}
		if(value instanceof Number) {
			return ((Number)value).byteValue();
		}
		if(value instanceof String) {
			try {
				return Byte.parseByte((String)value);
			}
			catch(NumberFormatException e) {
				return null;
			}
		}
		if(value.getClass().isArray()) {
			return getByte(getElement(value, 0));
		}
		if(value instanceof List) {
			return getByte(getElement((List<?>)value, 0));
		}
		if(value instanceof Map) {
			return getByte(getElement(((Map<?, ?>)value).entrySet(), 0));
		}
		try {
			return Byte.parseByte(value.toString());
		}
		catch(NumberFormatException e) {
			return null;
		}
	}
	/**
	 * Same path as getByte. A Number is narrowed by shortValue, e.g. 70000 becomes 4464, while the
	 * text form must fit a short or null comes back.
	 */
	private static Short getShort(Object value) {
		if(value == null) {
			return null;
		}
		if(value instanceof Number) {
			return ((Number)value).shortValue();
		}
		if(value instanceof String) {
			try {
				return Short.parseShort((String)value);
			}
			catch(NumberFormatException e) {
				return null;
			}
		}
		if(value.getClass().isArray()) {
			return getShort(getElement(value, 0));
		}
		if(value instanceof List) {
			return getShort(getElement((List<?>)value, 0));
		}
		if(value instanceof Map) {
			return getShort(getElement(((Map<?, ?>)value).entrySet(), 0));
		}
		try {
			return Short.parseShort(value.toString());
		}
		catch(NumberFormatException e) {
			return null;
		}
	}
	/**
	 * Number is tested first, so a Double 3.9 is truncated to 3 by intValue, but the String "3.9"
	 * fails parseInt and gives null. Surrounding spaces also give null, since the text is not
	 * trimmed.
	 */
	private static Integer getInteger(Object value) {
		if(value == null) {
			return null;
		}
		if(value instanceof Number) {
			return ((Number)value).intValue();
		}
		if(value instanceof String) {
			try {
				return Integer.parseInt((String)value);
			}
			catch(NumberFormatException e) {
				return null;
			}
		}
		// Unwraps one level per call, e.g. new Object[]{new int[]{7}} gives 7 after two
		// recursions, and an empty container gives null.
		if(value.getClass().isArray()) {
			return getInteger(getElement(value, 0));
		}
		if(value instanceof List) {
			return getInteger(getElement((List<?>)value, 0));
		}
		if(value instanceof Map) {
			// The first element of a map is a Map.Entry, and for entries whose text is key=value
			// parseInt fails, so a map input usually ends as null.
			return getInteger(getElement(((Map<?, ?>)value).entrySet(), 0));
		}
		// Any other object, e.g. a StringBuilder holding "12", is converted through its toString
		// text.
		try {
			return Integer.parseInt(value.toString());
		}
		catch(NumberFormatException e) {
			return null;
		}
	}
	/**
	 * Unlike the integer getters, parseFloat trims surrounding whitespace and accepts exponents
	 * such as "1e3". A double beyond float range becomes infinity through floatValue.
	 */
	private static Float getFloat(Object value) {
		if(value == null) {
			return null;
		}
		if(value instanceof Number) {
			return ((Number)value).floatValue();
		}
		if(value instanceof String) {
			try {
				return Float.parseFloat((String)value);
			}
			catch(NumberFormatException e) {
				return null;
			}
		}
		if(value.getClass().isArray()) {
			return getFloat(getElement(value, 0));
		}
		if(value instanceof List) {
			return getFloat(getElement((List<?>)value, 0));
		}
		if(value instanceof Map) {
			return getFloat(getElement(((Map<?, ?>)value).entrySet(), 0));
		}
		try {
			return Float.parseFloat(value.toString());
		}
		catch(NumberFormatException e) {
			return null;
		}
	}
	/**
	 * Same path as getFloat at double precision. A Float input widens exactly, e.g. 0.1f becomes
	 * 0.10000000149011612 rather than 0.1.
	 */
	private static Double getDouble(Object value) {
		if(value == null) {
			return null;
		}
		if(value instanceof Number) {
			return ((Number)value).doubleValue();
		}
		if(value instanceof String) {
			try {
				return Double.parseDouble((String)value);
			}
			catch(NumberFormatException e) {
				return null;
			}
		}
		if(value.getClass().isArray()) {
			return getDouble(getElement(value, 0));
		}
		if(value instanceof List) {
			return getDouble(getElement((List<?>)value, 0));
		}
		if(value instanceof Map) {
			return getDouble(getElement(((Map<?, ?>)value).entrySet(), 0));
		}
		try {
			return Double.parseDouble(value.toString());
		}
		catch(NumberFormatException e) {
			return null;
		}
	}
	/**
	 * A Double is truncated by longValue, e.g. 2.7 gives 2, and values past the long range
	 * saturate at Long.MAX_VALUE or Long.MIN_VALUE. Text must be a plain integer within range or
	 * the result is null.
	 */
	private static Long getLong(Object value) {
		if(value == null) {
			return null;
		}
		if(value instanceof Number) {
			return ((Number)value).longValue();
		}
		if(value instanceof String) {
			try {
				return Long.parseLong((String)value);
			}
			catch(NumberFormatException e) {
				return null;
			}
		}
		if(value.getClass().isArray()) {
			return getLong(getElement(value, 0));
		}
		if(value instanceof List) {
			return getLong(getElement((List<?>)value, 0));
		}
		if(value instanceof Map) {
			return getLong(getElement(((Map<?, ?>)value).entrySet(), 0));
		}
		try {
			return Long.parseLong(value.toString());
		}
		catch(NumberFormatException e) {
			return null;
		}
	}
	/**
	 * For a container only the first element is taken, and its toString is used with no further
	 * unwrapping. A map therefore gives its first entry as key=value text, and an empty container
	 * gives null.
	 */
	private static String getString(Object value) {
		if(value == null) {
			return null;
		}
		if(value instanceof String) {
			return (String)value;
		}
		if(value.getClass().isArray()) {
			Object temp = getElement(value, 0);
			return temp == null ? null : temp.toString();
		}
		if(value instanceof List) {
			Object temp = getElement((List<?>)value, 0);
			return temp == null ? null : temp.toString();
		}
		if(value instanceof Map) {
			Object temp = getElement(((Map<?, ?>)value).entrySet(), 0);
			return temp == null ? null : temp.toString();
		}
		return value.toString();
	}
	/**
	 * Text yields only its first character, not one per character, e.g. "abc" gives ['a']. Other
	 * input goes through getArray, which wraps a scalar as one element, so 42 gives ['4'].
	 */
	private static Character[] getCharValues(Object value) {
		if(value == null) {
			return null;
		}
		if(value instanceof String) {
			String temp = (String)value;
			if(temp.length() > 0) {
				return new Character[] {temp.charAt(0)};
			}
			return null;
		}
		// Elements whose text is null or empty are dropped, so the result can be shorter than the
		// input.
		Object[] values = getArray(value);
		if(values != null) {
			List<Character> list = new ArrayList<Character>();
			for(Object o : values) {
				Character temp = getChar(o);
				if(temp != null) {
					list.add(temp);
				}
			}
			Character[] a = new Character[list.size()];
			list.toArray(a);
			return a;
		}
		return null;
	}
	/**
	 * Each element of an array, collection or map goes through getBoolean, and a scalar becomes a
	 * one-element array. getBoolean returns null only for null or empty-container elements, so a
	 * string like "no" stays in the result as false.
	 */
	private static Boolean[] getBooleanValues(Object value) {
		if(value == null) {
			return null;
		}
		if(value.getClass().isArray() || value instanceof Collection || value instanceof Map) {
			Object[] values = getArray(value);
			if(values != null) {
				List<Boolean> list = new ArrayList<Boolean>();
				for(Object o : values) {
					Boolean temp = getBoolean(o);
					if(temp != null) {
						list.add(temp);
					}
				}
				Boolean[] a = new Boolean[list.size()];
				list.toArray(a);
				return a;
			}
			return null;
		}
		value = getBoolean(value);
		if(value != null) {
			return new Boolean[] {(Boolean)value};
		}
		return null;
	}
	/**
	 * Elements that fail to convert are skipped, not kept as null, e.g. {"1", "x", "3"} gives [1,
	 * 3], so positions in the result need not match the input. A scalar that fails gives null
	 * rather than an empty array.
	 */
	private static Byte[] getByteValues(Object value) {
		if(value == null) {
			return null;
		}
		// The container test must come before the scalar path, because getByte alone would reduce
		// a container to its first element.
		if(value.getClass().isArray() || value instanceof Collection || value instanceof Map) {
			Object[] values = getArray(value);
			if(values != null) {
				List<Byte> list = new ArrayList<Byte>();
				for(Object o : values) {
					Byte temp = getByte(o);
					if(temp != null) {
						list.add(temp);
					}
				}
				// The array is sized from the filtered list, so it has no trailing null slots.
				Byte[] a = new Byte[list.size()];
				list.toArray(a);
				return a;
			}
			return null;
		}
		value = getByte(value);
		if(value != null) {
			return new Byte[] {(Byte)value};
		}
		return null;
	}
	/**
	 * A map contributes its entries, whose key=value text fails parseShort, so a map input usually
	 * gives an empty array rather than null.
	 */
	private static Short[] getShortValues(Object value) {
		if(value == null) {
			return null;
		}
		if(value.getClass().isArray() || value instanceof Collection || value instanceof Map) {
			Object[] values = getArray(value);
			if(values != null) {
				List<Short> list = new ArrayList<Short>();
				for(Object o : values) {
					Short temp = getShort(o);
					if(temp != null) {
						list.add(temp);
					}
				}
				Short[] a = new Short[list.size()];
				list.toArray(a);
				return a;
			}
			return null;
		}
		value = getShort(value);
		if(value != null) {
			return new Short[] {(Short)value};
		}
		return null;
	}
	/**
	 * Each element is truncated by intValue, e.g. new double[]{1.9, -1.9} gives [1, -1]. An empty
	 * list gives an empty array.
	 */
	private static Integer[] getIntegerValues(Object value) {
		if(value == null) {
			return null;
		}
		if(value.getClass().isArray() || value instanceof Collection || value instanceof Map) {
			Object[] values = getArray(value);
			if(values != null) {
				List<Integer> list = new ArrayList<Integer>();
				for(Object o : values) {
					Integer temp = getInteger(o);
					if(temp != null) {
						list.add(temp);
					}
				}
				Integer[] a = new Integer[list.size()];
				list.toArray(a);
				return a;
			}
			return null;
		}
		value = getInteger(value);
		if(value != null) {
			return new Integer[] {(Integer)value};
		}
		return null;
	}
	/**
	 * A primitive int[] is accepted too, because getArray turns it into an Object[] through
	 * Wrap.wrap before each element is converted.
	 */
	private static Float[] getFloatValues(Object value) {
		if(value == null) {
			return null;
		}
		if(value.getClass().isArray() || value instanceof Collection || value instanceof Map) {
			Object[] values = getArray(value);
			if(values != null) {
				List<Float> list = new ArrayList<Float>();
				for(Object o : values) {
					Float temp = getFloat(o);
					if(temp != null) {
						list.add(temp);
					}
				}
				Float[] a = new Float[list.size()];
				list.toArray(a);
				return a;
			}
			return null;
		}
		value = getFloat(value);
		if(value != null) {
			return new Float[] {(Float)value};
		}
		return null;
	}
	/**
	 * A single String such as "2.5" becomes [2.5]. The text is not split, so "1,2" fails to parse
	 * and gives null.
	 */
	private static Double[] getDoubleValues(Object value) {
		if(value == null) {
			return null;
		}
		if(value.getClass().isArray() || value instanceof Collection || value instanceof Map) {
			Object[] values = getArray(value);
			if(values != null) {
				List<Double> list = new ArrayList<Double>();
				for(Object o : values) {
					Double temp = getDouble(o);
					if(temp != null) {
						list.add(temp);
					}
				}
				Double[] a = new Double[list.size()];
				list.toArray(a);
				return a;
			}
			return null;
		}
		value = getDouble(value);
		if(value != null) {
			return new Double[] {(Double)value};
		}
		return null;
	}
	/**
	 * Nested arrays are reduced to their first element by getLong, e.g. {{1, 2}, {3}} gives [1,
	 * 3].
	 */
	private static Long[] getLongValues(Object value) {
		if(value == null) {
			return null;
		}
		if(value.getClass().isArray() || value instanceof Collection || value instanceof Map) {
			Object[] values = getArray(value);
			if(values != null) {
				List<Long> list = new ArrayList<Long>();
				for(Object o : values) {
					Long temp = getLong(o);
					if(temp != null) {
						list.add(temp);
					}
				}
				Long[] a = new Long[list.size()];
				list.toArray(a);
				return a;
			}
			return null;
		}
		value = getLong(value);
		if(value != null) {
			return new Long[] {(Long)value};
		}
		return null;
	}
	/**
	 * Every non-null element is kept as its toString text, so only null elements and empty nested
	 * containers are dropped. Map entries become key=value strings.
	 */
	private static String[] getStringValues(Object value) {
		if(value == null) {
			return null;
		}
		if(value.getClass().isArray() || value instanceof Collection || value instanceof Map) {
			Object[] values = getArray(value);
			if(values != null) {
				List<String> list = new ArrayList<String>();
				for(Object o : values) {
					String temp = getString(o);
					if(temp != null) {
						list.add(temp);
					}
				}
				String[] a = new String[list.size()];
				list.toArray(a);
				return a;
			}
			return null;
		}
		value = getString(value);
		if(value != null) {
			return new String[] {(String)value};
		}
		return null;
	}
	/**
	 * Flattens one level into an Object[]. Primitive arrays go through Wrap.wrap, and object
	 * arrays are returned as the same instance without a copy. Collections and maps are copied in
	 * iteration order, and any other value is wrapped as a single element.
	 */
	private static Object[] getArray(Object value) {
		if(value == null) {
			return null;
		}
		if(value.getClass().isArray()) {
			if(value instanceof int[]) {
				return Wrap.wrap((int[])value);
			}
			if(value instanceof float[]) {
				return Wrap.wrap((float[])value);
			}
			if(value instanceof double[]) {
				return Wrap.wrap((double[])value);
			}
			if(value instanceof long[]) {
				return Wrap.wrap((long[])value);
			}
			if(value instanceof byte[]) {
				return Wrap.wrap((byte[])value);
			}
			if(value instanceof short[]) {
				return Wrap.wrap((short[])value);
			}
			if(value instanceof char[]) {
				return Wrap.wrap((char[])value);
			}
			if(value instanceof boolean[]) {
				return Wrap.wrap((boolean[])value);
			}
			// Covers every array with reference elements, including String[] and nested arrays,
			// because the primitive cases are handled above.
			return (Object[])value;
		}
		if(value instanceof Collection) {
			Collection<?> collection = (Collection<?>)value;
			Object[] values = new Object[collection.size()];
			collection.toArray(values);
			return values;
		}
		if(value instanceof Map) {
			Map<?, ?> map = (Map<?, ?>)value;
			Object[] values = new Object[map.size()];
			// The elements are the entries, not the values, so each element the converters see is
			// a Map.Entry.
			map.entrySet().toArray(values);
			return values;
		}
		return new Object[] {value};
	}
	/**
	 * Expects an array, and every caller checks isArray first. A non-array reference would raise
	 * ClassCastException at the final cast. Only the upper bound is checked and callers pass 0, so
	 * an empty array gives null. Primitive elements are autoboxed, e.g. int[]{5} gives Integer 5.
	 */
	private static Object getElement(Object value, int index) {
		if(value instanceof int[]) {
			int[] values = (int[])value;
			if(index < values.length) {
				return values[index];
			}
			return null;
		}
		if(value instanceof float[]) {
			float[] values = (float[])value;
			if(index < values.length) {
				return values[index];
			}
			return null;
		}
		if(value instanceof double[]) {
			double[] values = (double[])value;
			if(index < values.length) {
				return values[index];
			}
			return null;
		}
		if(value instanceof long[]) {
			long[] values = (long[])value;
			if(index < values.length) {
				return values[index];
			}
			return null;
		}
		if(value instanceof byte[]) {
			byte[] values = (byte[])value;
			if(index < values.length) {
				return values[index];
			}
			return null;
		}
		if(value instanceof short[]) {
			short[] values = (short[])value;
			if(index < values.length) {
				return values[index];
			}
			return null;
		}
		if(value instanceof char[]) {
			char[] values = (char[])value;
			if(index < values.length) {
				return values[index];
			}
			return null;
		}
		if(value instanceof boolean[]) {
			boolean[] values = (boolean[])value;
			if(index < values.length) {
				return values[index];
			}
			return null;
		}
		Object[] values = (Object[])value;
		if(index < values.length) {
			return values[index];
		}
		return null;
	}
	/**
	 * Chosen over the Collection overload for List arguments, and reads by index without copying.
	 */
	private static Object getElement(List<?> list, int index) {
		if(list != null && index < list.size()) {
			return list.get(index);
		}
		return null;
	}
	/**
	 * Copies the whole collection into an array to reach one position. Index 0 is whichever
	 * element comes first in iteration order, which for a HashMap entry set is not insertion
	 * order.
	 */
	private static Object getElement(Collection<?> collection, int index) {
		if(collection != null && index < collection.size()) {
			Object[] values = new Object[collection.size()];
			collection.toArray(values);
			return values[index];
		}
		return null;
	}
}
