/*
 * Provides one shared Theme with fixed colours, texts and typefaces for the inbox screens. Every
 * Theme field is final and set when the Theme is built, so all callers see the same values and
 * none can change at runtime. Callers reach it through getInstance().getTheme().
 */
package com.quadavan.preferences;

import android.graphics.Color;
import android.graphics.Typeface;

/**
 * Colours, texts and typefaces of the inbox screens.
 */
public class ThemePreferences {
    private static ThemePreferences instance = null;
    private final Theme theme;

    private ThemePreferences() {
        theme = new Theme();
    }

    /**
     * Creates the instance on the first call and returns the same one on later calls.
     */
    public static ThemePreferences getInstance() {
        if (instance == null) {
            instance = new ThemePreferences();
        }
        return instance;
    }

    public Theme getTheme() {
        return theme;
    }

    public static class Theme {
        private final int popupBackgroundColor = Color.WHITE;
        /**
         * 0 means no footer drawable, as the getter's comment states.
         */
        private final int popupFooterBackground = 0;
        /**
         * Color.parseColor turns "#RRGGBB" into an opaque ARGB int when the Theme is constructed.
         */
        private final int popupFooterTextColor = Color.parseColor("#23A2B3");
        /**
         * Read rows get a light grey background and unread rows plain white, so the two states
         * differ only by background.
         */
        private final int readRowColor = Color.parseColor("#F2F2F2");
        private final int unreadRowColor = Color.WHITE;
        private final int headerBackgroundColor = Color.parseColor("#F7F7F7");
        /**
         * The popup title and footer texts are fixed uppercase strings, not resources.
         */
        private final String popupTitle = "ACTIVITIES";
        private final String popupFooterText = "CANCEL";
        /**
         * All three typefaces are platform defaults; titles and headers use the bold one.
         */
        private final Typeface titleTypeface = Typeface.DEFAULT_BOLD;
        private final Typeface dateTypeface = Typeface.DEFAULT;
        private final Typeface headerTypeface = Typeface.DEFAULT_BOLD;

        public int getPopupBackgroundColor() {
            return popupBackgroundColor;
        }

        /**
         * Drawable resource of the popup footer, 0 for none.
         */
        public int getPopupFooterBackground() {
            return popupFooterBackground;
        }

        public int getPopupFooterTextColor() {
            return popupFooterTextColor;
        }

        public int getReadRowColor() {
            return readRowColor;
        }

        public int getUnreadRowColor() {
            return unreadRowColor;
        }

        public int getHeaderBackgroundColor() {
            return headerBackgroundColor;
        }

        public String getPopupTitle() {
            return popupTitle;
        }

        public String getPopupFooterText() {
            return popupFooterText;
        }

        public Typeface getTitleTypeface() {
            return titleTypeface;
        }

        public Typeface getDateTypeface() {
            return dateTypeface;
        }

        public Typeface getHeaderTypeface() {
            return headerTypeface;
        }
    }
}
