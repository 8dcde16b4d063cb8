package com.quadavan.utils;

import java.util.Random;

/**
 * Picks random indexes, never the same one twice in a row.
 */
public class NonRepeatingRandom {

    private static final Random random = new Random();
    private static int lastIndex = -1;

    public static synchronized int nextRandomIndex(int size) {
        // Sizes 0 and 1 return 0 without drawing a number, and index 0 then counts as the last one
        // returned.
        if (size <= 1) {
            lastIndex = 0;
            return 0;
        }
        int index = random.nextInt(size);
        // lastIndex is shared by every caller, so two calls in a row never return the same index
        // when the size is above one.
        while (index == lastIndex) {
            index = random.nextInt(size);
        }
        lastIndex = index;
        return index;
    }
}
