package com.zalsabex.exchange;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * One imported row by column name. A value that is null or missing is absent: the plain getters
 * give null for it, the ones with a default give the default.
 */
public class DataSet {
	/**
	 * Setting a name to null makes its value absent to every getter.
	 */
	private Map<String, Object> values = new HashMap<String, Object>();

	public void setValue(String name, Object value) {
		values.put(name, value);
	}

	public Object getValue(String name) {
		return values.get(name);
	}

	public String getString(String name) {
		Object value = values.get(name);
		return value != null ? value.toString() : null;
	}

	public String getString(String name, String defaultValue) {
		String value = getString(name);
		return value != null ? value : defaultValue;
	}

	/** The trimmed text of a value parsed, null when absent or blank. */
	private <T> T parse(String name, Function<String, T> parser) {
		String value = getString(name);
		// Blank means empty after trim, so "  " is absent.
		return value != null && value.trim().length() > 0 ? parser.apply(value.trim()) : null;
	}

	/** "1" and "true" (any case) are true. */
	public Boolean getBoolean(String name) {
		// Any other text, such as "yes" or "2", gives false, not null.
		return parse(name, text -> text.equals("1") || text.equalsIgnoreCase("true"));
	}

	public boolean getBoolean(String name, boolean defaultValue) {
		Boolean value = getBoolean(name);
		return value != null ? value : defaultValue;
	}

	public Byte getByte(String name) {
		// Text that does not fit the type, such as "300" for Byte, throws NumberFormatException.
		// It does not give null.
		return parse(name, Byte::valueOf);
	}

	/**
	 * The default applies only to absent values, never to unparseable ones.
	 */
	public byte getByte(String name, byte defaultValue) {
		Byte value = getByte(name);
		return value != null ? value : defaultValue;
	}

	public Short getShort(String name) {
		return parse(name, Short::valueOf);
	}

	public short getShort(String name, short defaultValue) {
		Short value = getShort(name);
		return value != null ? value : defaultValue;
	}

	public Integer getInteger(String name) {
		return parse(name, Integer::valueOf);
	}

	public int getInteger(String name, int defaultValue) {
		Integer value = getInteger(name);
		return value != null ? value : defaultValue;
	}

	public Float getFloat(String name) {
		return parse(name, Float::valueOf);
	}

	public float getFloat(String name, float defaultValue) {
		Float value = getFloat(name);
		return value != null ? value : defaultValue;
	}

	public Double getDouble(String name) {
		// Double.valueOf also accepts "NaN" and "Infinity".
		return parse(name, Double::valueOf);
	}

	public double getDouble(String name, double defaultValue) {
		Double value = getDouble(name);
		return value != null ? value : defaultValue;
	}

	public Long getLong(String name) {
		return parse(name, Long::valueOf);
	}

	public long getLong(String name, long defaultValue) {
		Long value = getLong(name);
		return value != null ? value : defaultValue;
	}

	/**
	 * A Date value, epoch milliseconds (as the txt export writes dates) or "yyyy-mm-dd hh:mm:ss".
	 */
	public Timestamp getTimestamp(String name) {
		Object value = values.get(name);
		if (value instanceof Date) {
			// Any Date subclass, Timestamp included, is rebuilt from getTime. Milliseconds are
			// kept, but nanoseconds below a millisecond are lost.
			return new Timestamp(((Date) value).getTime());
		}
		// Digits with an optional minus sign are epoch milliseconds, so "0" is the epoch. Other
		// text goes to Timestamp.valueOf, which throws IllegalArgumentException on any other
		// layout.
		return parse(name, text -> text.matches("-?\\d+") ? new Timestamp(Long.parseLong(text)) : Timestamp.valueOf(text));
	}

	public Timestamp getTimestamp(String name, Timestamp defaultValue) {
		Timestamp value = getTimestamp(name);
		return value != null ? value : defaultValue;
	}
}
