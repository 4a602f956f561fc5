/*
 * Builds a readable SQL string by replacing each '?' in order with a literal form of the matching
 * argument. setParameter walks the SQL one character at a time and picks a rendering for each
 * argument by its runtime type. Arrays go through the join overloads, which wrap the elements in
 * the given left and right text, while quote and escape produce single-quoted strings with
 * backslash escapes. Once any argument is given, the number of arguments must equal the number of
 * '?' characters, or a RuntimeException is thrown. toString applies the same per-type rules to a
 * bare argument array, and isSqlIdentifier is a separate check on names.
 */
package com.zalsabex.dbc.util;

import java.io.InputStream;
import java.io.Reader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class SQL {

    /**
     * A shared zero-length array that the List overload passes on, so a null or empty list follows
     * the same no-argument path as an empty varargs call.
     */
    private static Object[] EMPTY = new Object[0];

    public static void main(String[] args) {
        // The SQL has two placeholders but three arguments are passed, so setParameter fills 'a=1
        // and b=2' and then throws "too much parameters !" because index ends at 2, below the
        // argument count of 3.
        String sql = "select * from user where a=? and b=?";
        System.out.println(setParameter(sql, 1, 2, 3));
    }

    /**
     * Copies the list into an array and delegates to the varargs overload. A null or empty list
     * returns the SQL unchanged, even if it still contains '?' characters.
     */
    public static String setParameter(String sql, List<Object> parameters) {
        if (parameters == null || parameters.size() < 1) {
            return setParameter(sql, EMPTY);
        } else {
            Object[] args = new Object[parameters.size()];
            parameters.toArray(args);
            return setParameter(sql, args);
        }
    }

    /**
     * Each '?' in sql, including one inside a quoted literal, takes the next argument. With no
     * arguments the method returns sql untouched and does no count checks. Too few arguments
     * throws at the first '?' that has no value, and too many throws after the scan. For example,
     * "a=? and b=?" with "x" and 5 gives "a='x' and b=5".
     */
    public static String setParameter(String sql, Object... parameters) {
        if (parameters == null || parameters.length < 1) {
            return sql;
        }
        char c;
        Object value;
        int i, length, index = 0;
        StringBuilder buffer = new StringBuilder();
        // Created lazily by the first Date argument and reused for later Date arguments in the
        // same call. It is local, so no SimpleDateFormat instance is shared between calls or
        // threads.
        DateFormat dateFormat = null;
        for (length = sql.length(), i = 0; i < length; i++) {
            c = sql.charAt(i);
            if (c == '?') {
                if (index >= parameters.length) {
                    // The message counts parameters from 1, so a missing second value reports
                    // "parameter 2".
                    throw new RuntimeException("No value specified for parameter " + (index + 1));
                }
                // The post-increment consumes the argument, so index always counts how many
                // placeholders have been filled. The check after the loop relies on this count.
                value = parameters[index++];
                if (value == null) {
                    buffer.append("null");
                } else if (value instanceof String) {
                    buffer.append("'").append(escape(value.toString())).append("'");
                } else if (value instanceof Integer) {
                    buffer.append(value);
                } else if (value instanceof Float) {
                    buffer.append(value);
                } else if (value instanceof Double) {
                    buffer.append(value);
                } else if (value instanceof Long) {
                    buffer.append(value);
                } else if (value instanceof Date) {
                    if (dateFormat == null) {
                        // The pattern puts milliseconds after a space, and the result is wrapped
                        // in single quotes like a string literal.
                        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
                    }
                    Date date = (Date) value;
                    buffer.append("'").append(dateFormat.format(date)).append("'");
                } else if (value instanceof InputStream) {
                    buffer.append("<BLOB>");
                } else if (value instanceof Reader) {
                    buffer.append("<CLOB>");
                } else if (value instanceof boolean[]) {
                    boolean[] array = (boolean[]) value;
                    buffer.append(join(array, "(", ")"));
                } else if (value instanceof byte[]) {
                    byte[] array = (byte[]) value;
                    buffer.append(join(array, "(", ")"));
                } else if (value instanceof short[]) {
                    short[] array = (short[]) value;
                    buffer.append(join(array, "(", ")"));
                } else if (value instanceof int[]) {
                    int[] array = (int[]) value;
                    buffer.append(join(array, "(", ")"));
                } else if (value instanceof float[]) {
                    float[] array = (float[]) value;
                    buffer.append(join(array, "(", ")"));
                } else if (value instanceof double[]) {
                    double[] array = (double[]) value;
                    buffer.append(join(array, "(", ")"));
                } else if (value instanceof long[]) {
                    long[] array = (long[]) value;
                    buffer.append(join(array, "(", ")"));
                } else if (value instanceof String[]) {
                    String[] array = (String[]) value;
                    buffer.append(join(array, "(", ")"));
                } else {
                    // Any other type, including char[] and boxed types not listed above, shows
                    // only its runtime class name. For example, a char[] appears as <[C>.
                    buffer.append("<");
                    buffer.append(value.getClass().getName());
                    buffer.append(">");
                }
            } else {
                buffer.append(c);
            }
        }
        // This check runs only after every '?' has been filled. Leftover arguments are therefore
        // reported here, not during the scan.
        if (index < parameters.length) {
            throw new RuntimeException("too much parameters !");
        }
        return buffer.toString();
    }

    /**
     * Dispatches a value of unknown type to the matching typed join. A null value or a value that
     * is neither a Collection nor an array throws. Collection is tested before isArray because a
     * Collection is not an array.
     */
    public static String join(Object object, String left, String right) {
        if (object == null) {
            throw new RuntimeException("object is not arry !");
        }
        if (object instanceof Collection) {
            return join((Collection<?>) object, left, right);
        }
        if (object.getClass().isArray() == false) {
            throw new RuntimeException("object is not arry !");
        }
        // Every primitive array type is tested before the final cast, because a primitive array
        // cannot be cast to Object[].
        if (object instanceof boolean[]) {
            return join((boolean[]) object, left, right);
        }
        if (object instanceof byte[]) {
            return join((byte[]) object, left, right);
        }
        if (object instanceof short[]) {
            return join((short[]) object, left, right);
        }
        if (object instanceof int[]) {
            return join((int[]) object, left, right);
        }
        if (object instanceof float[]) {
            return join((float[]) object, left, right);
        }
        if (object instanceof double[]) {
            return join((double[]) object, left, right);
        }
        if (object instanceof long[]) {
            return join((long[]) object, left, right);
        }
        if (object instanceof char[]) {
            return join((char[]) object, left, right);
        }
        if (object instanceof String[]) {
            return join((String[]) object, left, right);
        }
        // Any remaining value is an array of references, so the cast holds. Such arrays go through
        // the Collection join, which separates elements with ", " instead of ",".
        return join((Object[]) object, left, right);
    }

    /**
     * Writes left, then the elements joined by commas, then right. A null or empty array yields
     * only left plus right, for example "()". A null left or right is omitted.
     */
    public static String join(char[] array, String left, String right) {
        StringBuilder buffer = new StringBuilder();
        if (left != null) {
            buffer.append(left);
        }
        if (array != null && array.length > 0) {
            int i = 0, last = array.length - 1;
            while (i < last) {
                // Each element is passed through escape, which doubles no quotes but
                // backslash-prefixes a single quote.
                buffer.append(escape(array[i]));
                buffer.append(",");
                i++;
            }
            // The last element is written outside the loop, so the output never ends with a
            // separator.
            buffer.append(escape(array[last]));
        }
        if (right != null) {
            buffer.append(right);
        }
        return buffer.toString();
    }

    /**
     * Elements are written as true or false with no quoting, following the same
     * left-elements-right layout as the other primitive joins.
     */
    public static String join(boolean[] array, String left, String right) {
        StringBuilder buffer = new StringBuilder();
        if (left != null) {
            buffer.append(left);
        }
        if (array != null && array.length > 0) {
            int i = 0, last = array.length - 1;
            while (i < last) {
                buffer.append(array[i]).append(",");
                i++;
            }
            buffer.append(array[last]);
        }
        if (right != null) {
            buffer.append(right);
        }
        return buffer.toString();
    }

    /**
     * Bytes are written as signed decimal numbers, so a byte of 0xFF appears as -1.
     */
    public static String join(byte[] array, String left, String right) {
        StringBuilder buffer = new StringBuilder();
        if (left != null) {
            buffer.append(left);
        }
        if (array != null && array.length > 0) {
            int i = 0, last = array.length - 1;
            while (i < last) {
                buffer.append(array[i]).append(",");
                i++;
            }
            buffer.append(array[last]);
        }
        if (right != null) {
            buffer.append(right);
        }
        return buffer.toString();
    }

    public static String join(short[] array, String left, String right) {
        StringBuilder buffer = new StringBuilder();
        if (left != null) {
            buffer.append(left);
        }
        if (array != null && array.length > 0) {
            int i = 0, last = array.length - 1;
            while (i < last) {
                buffer.append(array[i]).append(",");
                i++;
            }
            buffer.append(array[last]);
        }
        if (right != null) {
            buffer.append(right);
        }
        return buffer.toString();
    }

    public static String join(int[] array, String left, String right) {
        StringBuilder buffer = new StringBuilder();
        if (left != null) {
            buffer.append(left);
        }
        if (array != null && array.length > 0) {
            int i = 0, last = array.length - 1;
            while (i < last) {
                buffer.append(array[i]).append(",");
                i++;
            }
            buffer.append(array[last]);
        }
        if (right != null) {
            buffer.append(right);
        }
        return buffer.toString();
    }

    /**
     * Float elements use Java's float text form, so 1.0f appears as 1.0 and very large values may
     * use exponent notation such as 1.0E10.
     */
    public static String join(float[] array, String left, String right) {
        StringBuilder buffer = new StringBuilder();
        if (left != null) {
            buffer.append(left);
        }
        if (array != null && array.length > 0) {
            int i = 0, last = array.length - 1;
            while (i < last) {
                buffer.append(array[i]).append(",");
                i++;
            }
            buffer.append(array[last]);
        }
        if (right != null) {
            buffer.append(right);
        }
        return buffer.toString();
    }

    public static String join(double[] array, String left, String right) {
        StringBuilder buffer = new StringBuilder();
        if (left != null) {
            buffer.append(left);
        }
        if (array != null && array.length > 0) {
            int i = 0, last = array.length - 1;
            while (i < last) {
                buffer.append(array[i]).append(",");
                i++;
            }
            buffer.append(array[last]);
        }
        if (right != null) {
            buffer.append(right);
        }
        return buffer.toString();
    }

    public static String join(long[] array, String left, String right) {
        StringBuilder buffer = new StringBuilder();
        if (left != null) {
            buffer.append(left);
        }
        if (array != null && array.length > 0) {
            int i = 0, last = array.length - 1;
            while (i < last) {
                buffer.append(array[i]).append(",");
                i++;
            }
            buffer.append(array[last]);
        }
        if (right != null) {
            buffer.append(right);
        }
        return buffer.toString();
    }

    /**
     * Each element goes through quote. Non-null strings become single-quoted and escaped, and a
     * null element becomes the bare word null. For example, {"a", null} with "(" and ")" gives
     * ('a',null).
     */
    public static String join(String[] array, String left, String right) {
        StringBuilder buffer = new StringBuilder();
        if (left != null) {
            buffer.append(left);
        }
        if (array != null && array.length > 0) {
            int i = 0, last = array.length - 1;
            while (i < last) {
                buffer.append(quote(array[i])).append(",");
                i++;
            }
            buffer.append(quote(array[last]));
        }
        if (right != null) {
            buffer.append(right);
        }
        return buffer.toString();
    }

    /**
     * Wraps the array as a list so the Collection rules apply. As a result, separators are ", "
     * and each element is quoted according to its own type.
     */
    public static String join(Object[] array, String left, String right) {
        return join(Arrays.asList(array), left, right);
    }

    /**
     * c must be non-null, because its iterator is requested before anything else. Boxed numbers
     * and booleans are written bare, and every other non-null value is written as its escaped
     * toString in single quotes. For example, [1, "x", null] gives 1, 'x', null between left and
     * right.
     */
    public static String join(Collection<?> c, String left, String right) {
        Object value;
        Iterator<?> iterator = c.iterator();
        StringBuilder buffer = new StringBuilder();
        if (left != null) {
            buffer.append(left);
        }
        while (iterator.hasNext()) {
            value = iterator.next();
            if (value == null) {
                buffer.append("null");
            } else if (value instanceof Boolean) {
                buffer.append(value);
            } else if (value instanceof Byte) {
                buffer.append(value);
            } else if (value instanceof Short) {
                buffer.append(value);
            } else if (value instanceof Integer) {
                buffer.append(value);
            } else if (value instanceof Float) {
                buffer.append(value);
            } else if (value instanceof Double) {
                buffer.append(value);
            } else if (value instanceof Long) {
                buffer.append(value);
            } else {
                buffer.append("'");
                buffer.append(escape(value.toString()));
                buffer.append("'");
            }
            // A separator is added only when another element follows, so an empty collection
            // yields just left and right.
            if (iterator.hasNext()) {
                buffer.append(", ");
            }
        }
        if (right != null) {
            buffer.append(right);
        }
        return buffer.toString();
    }

    /**
     * Uses the same type rules as the Collection join, but for one value. A Character 'x' or a
     * Date falls into the quoted branch and is written using its toString.
     */
    public static String quote(Object value) {
        if (value == null) {
            return "null";
        } else if (value instanceof Boolean) {
            return value.toString();
        } else if (value instanceof Byte) {
            return value.toString();
        } else if (value instanceof Short) {
            return value.toString();
        } else if (value instanceof Integer) {
            return value.toString();
        } else if (value instanceof Float) {
            return value.toString();
        } else if (value instanceof Double) {
            return value.toString();
        } else if (value instanceof Long) {
            return value.toString();
        } else {
            StringBuilder buffer = new StringBuilder();
            buffer.append("'");
            buffer.append(escape(value.toString()));
            buffer.append("'");
            return buffer.toString();
        }
    }

    /**
     * Unlike escape(String), only the single quote is changed here. Backslashes and control
     * characters pass through as they are.
     */
    public static String escape(char c) {
        if (c == '\'') {
            return "\\'";
        } else {
            return String.valueOf(c);
        }
    }

    /**
     * Applies Java identifier rules rather than SQL rules. For example, "user_1" and "$x" pass,
     * while "1abc", "a-b" and "" fail. The loop starts at index 0, so the first character is
     * checked again as an identifier part, which any identifier-start character also satisfies.
     */
    public static boolean isSqlIdentifier(String source) {
        if (source == null || source.length() < 1) {
            return false;
        }
        if (Character.isJavaIdentifierStart(source.charAt(0)) == false) {
            return false;
        }
        for (int i = 0; i < source.length(); i++) {
            if (Character.isJavaIdentifierPart(source.charAt(i)) == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * Null becomes the empty string. Otherwise each quote, backslash, CR, LF, backspace, form feed
     * and tab is replaced by a backslash sequence. For example, it's followed by a newline becomes
     * it\'s\n, with a literal backslash and n.
     */
    public static String escape(String source) {
        if (source == null) {
            return "";
        }
        StringBuilder buffer = new StringBuilder();
        int length = source.length();
        for (int i = 0; i < length; ++i) {
            char c = source.charAt(i);
            switch (c) {
                case '\'':
                    buffer.append("\\'");
                    break;
                case '\r':
                    buffer.append("\\r");
                    break;
                case '\n':
                    buffer.append("\\n");
                    break;
                case '\b':
                    buffer.append("\\b");
                    break;
                case '\f':
                    buffer.append("\\f");
                    break;
                case '\t':
                    buffer.append("\\t");
                    break;
                // The backslash is doubled so that an escape written by this method cannot be
                // confused with one already in the input.
                case '\\':
                    buffer.append("\\\\");
                    break;
                default:
                    buffer.append(c);
            }
        }
        return buffer.toString();
    }

    /**
     * Renders an argument array with the same per-type rules as setParameter, inside square
     * brackets with ", " between items. For example, {null, "a", 5} gives [null, 'a', 5]. An empty
     * array gives [], and a null array fails when its length is read.
     */
    public static String toString(Object[] params) {
        Object value;
        DateFormat dateFormat = null;
        StringBuilder buffer = new StringBuilder("[");
        for (int i = 0; i < params.length; i++) {
            value = params[i];
            if (value == null) {
                buffer.append("null");
            } else if (value instanceof String) {
                buffer.append("'").append(escape(value.toString())).append("'");
            } else if (value instanceof Integer) {
                buffer.append(value);
            } else if (value instanceof Float) {
                buffer.append(value);
            } else if (value instanceof Double) {
                buffer.append(value);
            } else if (value instanceof Long) {
                buffer.append(value);
            } else if (value instanceof Date) {
                if (dateFormat == null) {
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
                }
                Date date = (Date) value;
                buffer.append("'").append(dateFormat.format(date)).append("'");
            } else if (value instanceof InputStream) {
                buffer.append("<BLOB>");
            } else if (value instanceof Reader) {
                buffer.append("<CLOB>");
            } else if (value instanceof boolean[]) {
                boolean[] array = (boolean[]) value;
                buffer.append(join(array, "(", ")"));
            } else if (value instanceof byte[]) {
                byte[] array = (byte[]) value;
                buffer.append(join(array, "(", ")"));
            } else if (value instanceof short[]) {
                short[] array = (short[]) value;
                buffer.append(join(array, "(", ")"));
            } else if (value instanceof int[]) {
                int[] array = (int[]) value;
                buffer.append(join(array, "(", ")"));
            } else if (value instanceof float[]) {
                float[] array = (float[]) value;
                buffer.append(join(array, "(", ")"));
            } else if (value instanceof double[]) {
                double[] array = (double[]) value;
                buffer.append(join(array, "(", ")"));
            } else if (value instanceof long[]) {
                long[] array = (long[]) value;
                buffer.append(join(array, "(", ")"));
            } else if (value instanceof String[]) {
                String[] array = (String[]) value;
                buffer.append(join(array, "(", ")"));
            } else {
                buffer.append("<");
                buffer.append(value.getClass().getName());
                buffer.append(">");
            }
            // A separator is added only before another item, so the closing bracket directly
            // follows the last value.
            if (i + 1 < params.length) {
                buffer.append(", ");
            }
        }
        buffer.append("]");
        return buffer.toString();
    }
}
