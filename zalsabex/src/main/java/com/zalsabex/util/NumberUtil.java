/*
 * Small numeric helpers: the unbox overloads return a wrapper's primitive value or the given
 * default when the wrapper is null, and keep rounds a double to a number of decimal places.
 */
package com.zalsabex.util;

public class NumberUtil {

    public static byte unbox(Byte value, byte defaultValue) {
        return value != null ? value.byteValue() : defaultValue;
    }

    public static short unbox(Short value, short defaultValue) {
        return value != null ? value.shortValue() : defaultValue;
    }

    public static int unbox(Integer value, int defaultValue) {
        return value != null ? value.intValue() : defaultValue;
    }

    public static float unbox(Float value, float defaultValue) {
        return value != null ? value.floatValue() : defaultValue;
    }

    public static double unbox(Double value, double defaultValue) {
        return value != null ? value.doubleValue() : defaultValue;
    }

    public static long unbox(Long value, long defaultValue) {
        return value != null ? value.longValue() : defaultValue;
    }

    /* Keep the number of digits */
    public static double keep(double d, int precision) {
        // Scales by 10^precision, rounds with Math.round, then scales back: keep(3.14159, 2) gives
        // 314.159, then 314, then 3.14. A negative precision rounds to tens or hundreds, e.g.
        // keep(1234, -2) gives 1200.
        return Math.round(d * Math.pow(10, precision)) / Math.pow(10, precision);
    }
}
