/*
 * Small array helpers: string membership and concatenation treat null arrays as empty, and the
 * long converters copy element by element.
 */
package com.selbero.azimov.util;

import java.util.ArrayList;

/**
 * Small array helpers.
 */
public class ArrayUtil {

    private ArrayUtil() {
    }

    /** True when the array holds a string equal to value (null-safe on both sides). */
    public static boolean contains(String[] array, String value) {
        if (array == null) {
            return false;
        }
        for (String s : array) {
            // Two nulls count as equal, and a null value never matches a non-null element.
            if (s == null ? value == null : s.equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The array must not be null. Each value is boxed in order, so {3, 7} gives [3, 7].
     */
    public static ArrayList<Long> convertArrayLongPrimitiveToArrayListLong(long[] array) {
        ArrayList<Long> list = new ArrayList<>();
        for (long value : array) {
            list.add(value);
        }
        return list;
    }

    /**
     * The list must not be null or hold a null, because unboxing a null element throws
     * NullPointerException.
     */
    public static long[] convertArrayListLongToArrayLongPrimitive(ArrayList<Long> list) {
        long[] array = new long[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    /** first followed by second; a null array counts as empty. */
    public static String[] combineStringArrays(String[] first, String[] second) {
        if (first == null) first = new String[0];
        if (second == null) second = new String[0];
        // Lengths add, so arrays of 2 and 3 give 5 slots: first fills indices 0 to 1, and second
        // fills 2 to 4.
        String[] result = new String[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
