package com.zalmetix.library.common.ui;

import java.util.List;

/**
 * Helper class for working with int arrays
 */
public class IntArrayUtils {
    /**
     * The values keep the list's order.
     */
    public static int[] toIntArray(List<Integer> list) {
        int[] result = new int[list.size()];
        for (int n = 0; n < result.length; n++)
            result[n] = list.get(n).intValue();
        return result;
    }
}
