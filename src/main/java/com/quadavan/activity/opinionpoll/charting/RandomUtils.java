package com.quadavan.activity.opinionpoll.charting;

import java.util.Random;

/**
 * Random whole numbers in a range.
 */
public class RandomUtils {

    private static final Random random = new Random();

    /**
     * A random number from min (included) to max (excluded).
     */
    public static int randomInt(int min, int max) {
        // Needs max > min. nextInt throws IllegalArgumentException when max - min is zero or less.
        return min + random.nextInt(max - min);
    }

    public static int getRandomNumber(int min, int max) {
        return randomInt(min, max);
    }
}
