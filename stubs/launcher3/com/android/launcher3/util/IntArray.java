// Plain stand-in for Launcher3's IntArray, written for this project: an ordered list of ints (workspace screen ids).
package com.android.launcher3.util;

import java.util.Arrays;

public class IntArray {

    private final int[] mValues;

    private IntArray(int[] values) {
        mValues = values;
    }

    public static IntArray wrap(int... values) {
        return new IntArray(Arrays.copyOf(values, values.length));
    }

    public int size() {
        return mValues.length;
    }

    public int get(int index) {
        return mValues[index];
    }
}
