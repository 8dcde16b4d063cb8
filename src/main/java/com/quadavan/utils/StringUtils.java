package com.quadavan.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Splits a comma-joined string (see ActivityUtils.joinWithComma) back into its words.
 */
public class StringUtils {

    public static List<String> splitWords(String text) {
        if (TextUtils.isEmpty(text)) {
            return new ArrayList<String>();
        }
        return new ArrayList<String>(Arrays.asList(text.split(",")));
    }
}
