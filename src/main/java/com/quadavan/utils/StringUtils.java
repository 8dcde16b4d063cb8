package com.quadavan.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Splits a comma-joined string (see ActivityUtils.joinWithComma) back into its words; string checks used by the activity views.
 */
public class StringUtils {

    public static List<String> splitWords(String text) {
        if (TextUtils.isEmpty(text)) {
            return new ArrayList<String>();
        }
        // The result is wrapped in an ArrayList so callers can add or remove words. split drops
        // trailing empty fields, so "a,b," gives [a, b].
        return new ArrayList<String>(Arrays.asList(text.split(",")));
    }

    public static boolean isNotEmpty(String text) {
        // A string of only whitespace counts as empty.
        return text != null && !text.trim().isEmpty();
    }

    // #RRGGBB or #AARRGGBB, as Color.parseColor reads them
    public static boolean isValidHexColor(String color) {
        return color != null && color.matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})");
    }
}
