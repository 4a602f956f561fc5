package com.zalsabex.exchange;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * One imported row by column name. A value that is null or missing is absent: the plain getters
 * give null for it, the ones with a default give the default.
 */
public class DataSet {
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

	/** The trimmed text of a value, null when absent or blank. */
	private String getText(String name) {
		String value = getString(name);
		return value != null && value.trim().length() > 0 ? value.trim() : null;
	}

	/** "1" and "true" (any case) are true. */
	public Boolean getBoolean(String name) {
		String text = getText(name);
		return text != null ? (text.equals("1") || text.equalsIgnoreCase("true")) : null;
	}

	public boolean getBoolean(String name, boolean defaultValue) {
		Boolean value = getBoolean(name);
		return value != null ? value : defaultValue;
	}

	public Byte getByte(String name) {
		String text = getText(name);
		return text != null ? Byte.valueOf(text) : null;
	}

	public byte getByte(String name, byte defaultValue) {
		Byte value = getByte(name);
		return value != null ? value : defaultValue;
	}

	public Short getShort(String name) {
		String text = getText(name);
		return text != null ? Short.valueOf(text) : null;
	}

	public short getShort(String name, short defaultValue) {
		Short value = getShort(name);
		return value != null ? value : defaultValue;
	}

	public Integer getInteger(String name) {
		String text = getText(name);
		return text != null ? Integer.valueOf(text) : null;
	}

	public int getInteger(String name, int defaultValue) {
		Integer value = getInteger(name);
		return value != null ? value : defaultValue;
	}

	public Float getFloat(String name) {
		String text = getText(name);
		return text != null ? Float.valueOf(text) : null;
	}

	public float getFloat(String name, float defaultValue) {
		Float value = getFloat(name);
		return value != null ? value : defaultValue;
	}

	public Double getDouble(String name) {
		String text = getText(name);
		return text != null ? Double.valueOf(text) : null;
	}

	public double getDouble(String name, double defaultValue) {
		Double value = getDouble(name);
		return value != null ? value : defaultValue;
	}

	public Long getLong(String name) {
		String text = getText(name);
		return text != null ? Long.valueOf(text) : null;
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
			return new Timestamp(((Date) value).getTime());
		}
		String text = getText(name);
		if (text == null) {
			return null;
		}
		return text.matches("-?\\d+") ? new Timestamp(Long.parseLong(text)) : Timestamp.valueOf(text);
	}

	public Timestamp getTimestamp(String name, Timestamp defaultValue) {
		Timestamp value = getTimestamp(name);
		return value != null ? value : defaultValue;
	}
}
