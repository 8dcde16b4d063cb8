package com.quadavan.utils;

/**
 * String checks used by the activity views.
 */
public class StringUtils2 {

    public static boolean isNotEmpty(String text) {
        return text != null && !text.trim().isEmpty();
    }

    // #RRGGBB or #AARRGGBB, as Color.parseColor reads them
    public static boolean isValidHexColor(String color) {
        return color != null && color.matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})");
    }
}
