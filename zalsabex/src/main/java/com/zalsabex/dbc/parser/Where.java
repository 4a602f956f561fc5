/*
 * Turns a small condition language into a WhereClause tree, taking values from a map or from a
 * bean's getters. parse walks the text token by token: an optional and/or word, then either a
 * parenthesis or a column, operator and value spec. A stack of open groups receives each new node,
 * and the root is an "and" WhereClause. Value specs are ?, null, or ${name[:type]} with an
 * optional # prefix, and getValue resolves them through Converter. The reader helpers share one
 * StringStream and advance its position in turn.
 */
package com.zalsabex.dbc.parser;

import com.zalsabex.dbc.Criteria;
import com.zalsabex.dbc.Expression;
import com.zalsabex.dbc.WhereClause;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * 
 * Where parser
 *
 */
public class Where {

	/**
	 * 
	 * @param sql      SQL
	 * @param template Object template
	 * 
	 * @return return WhereClause
	 */
	public static WhereClause parse(String sql, Object template) {
		// The template is required. A Map is used as it is, and any other object is flattened by
		// getMap into property-name keys.
		if (template == null) {
			throw new NullPointerException("The context must be not null");
		}
		Map<?, ?> map = null;
		if (template instanceof Map) {
			map = (Map<?, ?>) template;
		} else {
			map = getMap(template);
		}
		return parse(sql, map);
	}

	/**
	 * 
	 * @param sql      SQL
	 * @param template Map template
	 * 
	 * @return return WhereClause
	 */
	public static WhereClause parse(String sql, Map<?, ?> template) {
		StringStream stream = new StringStream(sql);
		stream.skipWhitespace();

		// Stack of open groups. Its top receives each new expression or subgroup, and only the
		// root may remain at the end.
		Stack<Criteria> stack = new Stack<Criteria>();
		WhereClause group = new WhereClause("and");

		int c = 0;

		stack.push(group);

		while (true) {
			stream.skipWhitespace();
			// Reads an optional joining word, defaulting to "and", so in "a = ? or b = ?" the
			// second expression gets an "or" prepend.
			String prepend = getPrepend(stream);
			stream.skipWhitespace();
			c = stream.read();
			// Reaching the end of input with more than the root on the stack means a "(" was never
			// closed.
			if (c == -1) {
				if (stack.size() > 1) {
					throw new RuntimeException("syntax error: \")\" not match !");
				}
				break;
			} else if (c == '(') {
				// A subgroup is first attached to its parent under its own prepend and then
				// pushed, so the expressions that follow land inside it until the matching ")".
				Criteria conditionGroup = new Criteria(prepend);
				push(stack, conditionGroup);
				stack.push(conditionGroup);
			} else if (c == ')') {
				// A stray closing parenthesis would pop the root group.
				if (stack.size() < 2) {
					throw new RuntimeException("syntax error: \")\" not match !");
				}
				stack.pop();
			} else if (isSqlIdentifierStart((char) c)) {
				// Un-reads the first letter so that getColumnName sees the whole name.
				stream.back();
				String columnName = getColumnName(stream);
				String operator = getOperator(stream);
				String properties = getColumnValue(stream);
				boolean nullable = false;
				Object columnValue = null;
				// A literal null value marks the expression as nullable with a null value; a "#"
				// prefix marks it nullable and reads its value as the other forms do.
				if (properties == null) {
					nullable = true;
				} else if (properties.startsWith("#")) {
					nullable = true;
					properties = properties.substring(1);
					columnValue = getValue(properties, template);
				} else if (properties.equals("?")) {
					// A "?" binds the value stored under the column's camel-case name, so column
					// USER_ID reads template key userId.
					String fieldName = camel(columnName);
					columnValue = template.get(fieldName);
				} else {
					columnValue = getValue(properties, template);
				}
				// Blank strings such as "  " count as no value and become null.
				if (columnValue instanceof String) {
					String stringValue = (String) columnValue;
					if (stringValue.trim().length() < 1) {
						columnValue = null;
					}
				}
				Expression expression = new Expression();
				expression.setPrepend(prepend);
				expression.setName(columnName);
				expression.setOperator(operator);
				expression.setValue(columnValue);
				expression.setNullable(nullable);
				push(stack, expression);
			} else {
				// Anything else where a column is expected is rejected, such as a digit in "1 =
				// 1".
				throw new RuntimeException("syntax error: \"" + (char) c + "\" is not a sql identifier !");
			}
		}
		return group;
	}

	/**
	 * Splits a spec such as "age:int" into the key "age" and the type "int". With no type or an
	 * empty one, the type is "string".
	 */
	protected static Object getValue(String config, Map<?, ?> template) {
		String name = null;
		String type = null;
		int colon = config.indexOf(":");
		if (colon > -1) {
			name = config.substring(0, colon).trim();
			type = config.substring(colon + 1).trim();
		} else {
			name = config.trim();
		}
		if (type == null || type.trim().length() < 1) {
			type = "string";
		}
		String pattern = null;
		int open = name.indexOf("(");
		int close = name.indexOf(")");
		// When the name holds parentheses, as in "(name)%", the text inside is the key. Its value,
		// cast to String, replaces the parenthesised part, so "bob" gives "bob%", and a missing
		// value gives null.
		if (open > -1 && close > -1) {
			pattern = name;
			name = pattern.substring(open + 1, close);
		}
		if (pattern != null) {
			Object value = Converter.cast(template.get(name), String.class);
			if (value != null) {
				return pattern.replace("(" + name + ")", value.toString());
			}
			return null;
		}
		// Without parentheses, the value is cast to the class that getType finds for the type
		// word.
		Class<?> clazz = getType(type.trim(), String.class);
		return Converter.cast(template.get(name), clazz);
	}

	/**
	 * Attaches a node to the group on top of the stack. It uses or() when the prepend is "or" and
	 * and() otherwise, and getPrepend has already lower-cased the prepend.
	 */
	protected static void push(Stack<Criteria> stack, Criteria condition) {
		Criteria group = stack.peek();
		if (group != null) {
			String prepend = condition.getPrepend();
			if (prepend.equals("or")) {
				group.or(condition);
			} else {
				group.and(condition);
			}
		} else {
			throw new RuntimeException("syntax error: \")\" not match !");
		}
	}

	/**
	 * Reads one word and keeps it only if it is and/or, in any case. Any other word is pushed back
	 * by its length so it is read again as a column, and "and" is returned; for example, with
	 * "name = ?" the word "name" is un-read.
	 */
	protected static String getPrepend(StringStream stream) {
		String prepend = getWord(stream).toLowerCase();
		if (prepend.equals("and") || prepend.equals("or")) {
			return prepend;
		} else {
			if (prepend.length() > 0) {
				stream.back(prepend.length());
			}
			return "and";
		}
	}

	/**
	 * Collects characters up to whitespace or a control character (code 0x20 and below), a
	 * parenthesis or the end of input. It un-reads the stop character so the caller sees it.
	 */
	protected static String getWord(StringStream stream) {
		StringBuilder buffer = new StringBuilder();
		int c = 0;
		stream.skipWhitespace();
		while ((c = stream.read()) != -1) {
			if (c <= 0x20 || c == '(' || c == ')') {
				stream.back();
				break;
			} else {
				buffer.append((char) c);
			}
		}
		return buffer.toString();
	}

	/**
	 * Reads letters, digits, underscores and dots, so a qualified name such as "u.user_id" stays
	 * whole. The first other character is un-read for getOperator.
	 */
	protected static String getColumnName(StringStream stream) {
		int c = 0;
		StringBuilder buffer = new StringBuilder();
		stream.skipWhitespace();
		while ((c = stream.read()) != -1) {
			if (c == '.' || isSqlIdentifierPart((char) c)) {
				buffer.append((char) c);
			} else {
				stream.back();
				break;
			}
		}
		return buffer.toString();
	}

	/**
	 * Returns "?" for a placeholder, Java null for a null literal, or the text between "${" and
	 * "}". For example, "${#name:int}" gives "#name:int".
	 */
	protected static String getColumnValue(StringStream stream) {
		stream.skipWhitespace();
		if (stream.peek() == '?') {
			stream.read();
			return "?";
		}
		if (stream.tryread("null", true).equalsIgnoreCase("null")) {
			return null;
		}
		// Anything other than "${" at this point is a syntax error, reported with the position and
		// the remaining text.
		int i = stream.read();
		if (i == '$' && stream.peek() == '{') {
		} else {
			throw new RuntimeException(
					"syntax error: expect \"${\" at position: #" + stream.getPosition() + " \"" + stream.getRemain() + "\"");
		}
		stream.read();
		StringBuilder buffer = new StringBuilder();
		while ((i = stream.read()) != -1) {
			if (i == '}') {
				break;
			} else {
				buffer.append((char) i);
			}
		}
		// If the loop stopped at the end of input rather than at "}", the previous character is
		// not "}" and the spec is unterminated.
		if (stream.peek(-1) == '}') {
		} else {
			throw new RuntimeException(
					"syntax error: expect \"}\" at position: #" + stream.getPosition() + " \"" + stream.getRemain() + "\"");
		}
		return buffer.toString();
	}

	/**
	 * Tries each operator in array order and returns the first that tryread matches, or null when
	 * none matches. Longer forms come before their prefixes, such as "<=" and "<>" before "<" and
	 * "is not" before "is", so "a <= ?" is not read as "<".
	 */
	protected static String getOperator(StringStream stream) {
		stream.skipWhitespace();
		String[] operators = new String[] { "=", "<=", ">=", "<>", "<", ">", "in", "like", "is not", "is", "not like", "exists" };
		for (int i = 0, length = operators.length; i < length; i++) {
			String opt = operators[i];
			if (opt.equals(stream.tryread(opt, true))) {
				return opt;
			}
		}
		return null;
	}

	/**
	 * Calls each public no-argument getter except getClass. It stores each non-null result under
	 * the getter name with "get" removed and the first letter lowered, so getUserId gives userId.
	 * A getter that throws is left out of the map.
	 */
	protected static Map<String, Object> getMap(Object object) {
		String name = null;
		Object value = null;
		Method method = null;
		char[] fieldName = null;
		Method[] methods = object.getClass().getMethods();
		Class<?>[] parameterTypes = null;
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < methods.length; i++) {
			method = methods[i];
			name = method.getName();
			if (name.length() > 3 && name.startsWith("get") && (!name.equals("getClass"))) {
				parameterTypes = method.getParameterTypes();
				if (parameterTypes != null && parameterTypes.length <= 0) {
					try {
						value = method.invoke(object);
						if (value != null) {
							fieldName = name.substring(3).toCharArray();
							fieldName[0] = Character.toLowerCase(fieldName[0]);
							map.put(new String(fieldName), value);
						}
					} catch (Exception e) {
						// ignore
					}
				}
			}
		}
		return map;
	}

	/**
	 * Removes underscores and capitalises the first letter of each part after the first,
	 * lower-casing the rest, as getMap names a bean's values: "USER_ID" gives "userId".
	 */
	public static String camel(String name) {
		// Repeated underscores act as one, so "user__name" gives "userName". A leading underscore
		// capitalises the first letter, so "_id" gives "Id".
		int i = 0;
		int length = name.length();
		boolean flag = false;
		StringBuilder buffer = new StringBuilder();
		while (i < length) {
			char c = name.charAt(i);
			if (c == '_') {
				flag = true;
				i++;
				continue;
			}
			if (flag) {
				buffer.append(Character.toUpperCase(c));
			} else {
				buffer.append(Character.toLowerCase(c));
			}
			flag = false;
			i++;
		}
		return buffer.toString();
	}

	/**
	 * Maps lowercase type words to primitive classes, their arrays, String, List or Map, and null
	 * or empty gives the default. Any other word is loaded with Class.forName as a fully qualified
	 * name, and an unknown class becomes a RuntimeException.
	 */
	protected static Class<?> getType(String type, Class<?> defaultType) {
		if (type == null || type.length() < 1) {
			return defaultType;
		}
		if (type.equals("int")) {
			return Integer.TYPE;
		}
		if (type.equals("float")) {
			return Float.TYPE;
		}
		if (type.equals("double")) {
			return Double.TYPE;
		}
		if (type.equals("long")) {
			return Long.TYPE;
		}
		if (type.equals("char")) {
			return Character.TYPE;
		}
		if (type.equals("boolean")) {
			return Boolean.TYPE;
		}
		if (type.equals("byte")) {
			return Byte.TYPE;
		}
		if (type.equals("short")) {
			return Short.TYPE;
		}
		if (type.equals("string")) {
			return String.class;
		}
		if (type.equals("int[]")) {
			return int[].class;
		}
		if (type.equals("float[]")) {
			return float[].class;
		}
		if (type.equals("double[]")) {
			return double[].class;
		}
		if (type.equals("long[]")) {
			return long[].class;
		}
		if (type.equals("char[]")) {
			return char[].class;
		}
		if (type.equals("boolean[]")) {
			return boolean[].class;
		}
		if (type.equals("byte[]")) {
			return byte[].class;
		}
		if (type.equals("short[]")) {
			return short[].class;
		}
		if (type.equals("string[]")) {
			return String[].class;
		}
		if (type.equals("list")) {
			return List.class;
		}
		if (type.equals("map")) {
			return Map.class;
		}
		try {
			return Class.forName(type);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Appends the character for the escape letter just read. A "u" needs four hex digits. Nothing
	 * is appended at end of input or when a hex or octal sequence is short or does not parse.
	 */
	protected static void unescape(StringStream stream, StringBuilder buffer) {
		int c = stream.read();
		if (c < 0) {
			return;
		}
		char cbuf[] = null;
		switch (c) {

		case 'u':
			cbuf = new char[] { '0', '0', '0', '0' };
			int i = stream.read(cbuf);
			if (i == 4) {
				String hex = new String(cbuf);
				try {
					c = Integer.parseInt(hex, 16);
					buffer.append((char) c);
				} catch (NumberFormatException e) {
				}
			}
			break;

		case 'b':
			buffer.append('\b');
			break;

		case 'r':
			buffer.append('\r');
			break;

		case 'f':
			buffer.append('\f');
			break;

		case 't':
			buffer.append('\t');
			break;

		case 'n':
			buffer.append('\n');
			break;

		case '\'':
			buffer.append('\'');
			break;

		case '\"':
			buffer.append('\"');
			break;

		case '\\':
			buffer.append('\\');
			break;

		default:
			// octal escape: three digits
			stream.back();
			cbuf = new char[] { '0', '0', '0' };
			i = stream.read(cbuf);
			if (i == 3) {
				String oct = new String(cbuf);
				try {
					c = Integer.parseInt(oct, 8);
					buffer.append((char) c);
				} catch (NumberFormatException e) {
				}
			}
			break;

		}
	}

	/**
	 * Only ASCII letters and underscore may start a column name. Digits, dots and non-ASCII
	 * letters may not.
	 */
	protected static boolean isSqlIdentifierStart(char c) {
		if (c == '_') {
			return true;
		}
		if (c >= 'a' && c <= 'z') {
			return true;
		}
		if (c >= 'A' && c <= 'Z') {
			return true;
		}
		return false;
	}

	/**
	 * Adds ASCII digits to the start set. Dots are accepted separately by getColumnName.
	 */
	protected static boolean isSqlIdentifierPart(char c) {
		if (c == '_') {
			return true;
		}
		if (c >= '0' && c <= '9') {
			return true;
		}
		if (c >= 'a' && c <= 'z') {
			return true;
		}
		if (c >= 'A' && c <= 'Z') {
			return true;
		}
		return false;
	}

}
