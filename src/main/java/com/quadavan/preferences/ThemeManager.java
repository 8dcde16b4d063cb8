/*
 * Holds one lazily created ThemeManager and hands out ThemeStyle objects, which are plain bags of
 * public colour, alignment, text and typeface fields for the title, cancel, load-more, header,
 * footer and close elements. createStyle builds a fresh style and fills every field through
 * applyDefaults. Callers then override single values through the setters or by writing the public
 * fields directly. Styles share no state with each other or with the manager, so changing one
 * style never affects another.
 */
package com.quadavan.preferences;

import android.graphics.Color;
import android.graphics.Typeface;

public class ThemeManager {
    /**
     * Set on the first getInstance call and never reset, so every later call returns the same
     * object.
     */
    private static ThemeManager instance = null;

    private ThemeManager() {
    }

    public static ThemeManager getInstance() {
        if (instance == null) {
            // The field is assigned before initDefaults runs because initDefaults calls
            // getInstance again; with the order reversed, that nested call would find null and
            // recurse without end.
            instance = new ThemeManager();
            initDefaults();
        }
        return instance;
    }

    public static void initDefaults() {
        // Builds a style through createStyle, which already applies the defaults, then applies
        // them once more and keeps no reference to it, so the call leaves the manager and any
        // existing style as they were.
        getInstance().createStyle().applyDefaults();
    }

    /**
     * Returns a new, independent style on each call; because applyDefaults sets every field, no
     * field is left at its Java default of 0 or null.
     */
    public ThemeStyle createStyle() {
        ThemeStyle style = new ThemeStyle();
        style.applyDefaults();
        return style;
    }

    /**
     * Each public field can be read or written directly; the setters only assign, with no range or
     * null checks, and getters exist for just some of the fields.
     */
    public static class ThemeStyle {

        /**
         * Colours are ARGB ints as produced by Color.parseColor or the Color constants; alignments
         * are ints that default to 0, except closeAlignment, which applyDefaults sets to -1.
         */
        public int titleAlignment,
                cancelAlignment,
                cancelColor,
                loadMoreColor,
                loadMoreAlignment,
                loadMoreBackground,
                footerColor,
                footerAlignment,
                backgroundColor,
                titleColor,
                textColor,
                dividerColor,
                windowColor,
                closeAlignment,
                closeColor,
                closeBackgroundColor,
                headerColor;

        public String title,
                cancelText,
                loadMoreText,
                headerText,
                footerText;

        public Typeface titleTypeface,
                cancelTypeface,
                loadMoreTypeface,
                headerTypeface,
                closeTypeface,
                footerTypeface;

        /**
         * Only four alignments are set here, and only to the value an int field already has. A
         * style made with new and never passed through applyDefaults therefore has null texts and
         * typefaces and 0 for every colour, which is fully transparent.
         */
        public ThemeStyle() {
            titleAlignment = 0;
            cancelAlignment = 0;
            loadMoreAlignment = 0;
            footerAlignment = 0;
        }

        public void setTitleAlignment(int titleAlignment) {
            this.titleAlignment = titleAlignment;
        }

        public void setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public void setTitleColor(int titleColor) {
            this.titleColor = titleColor;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleTypeface(Typeface titleTypeface) {
            this.titleTypeface = titleTypeface;
        }

        public void setCancelText(String cancelText) {
            this.cancelText = cancelText;
        }

        public void setCancelColor(int color) {
            cancelColor = color;
        }

        public void setCancelTypeface(Typeface cancelTypeface) {
            this.cancelTypeface = cancelTypeface;
        }

        public void setCancelAlignment(int cancelAlignment) {
            this.cancelAlignment = cancelAlignment;
        }

        public void setLoadMoreColor(int loadMoreColor) {
            this.loadMoreColor = loadMoreColor;
        }

        public void setLoadMoreBackground(int loadMoreBackground) {
            this.loadMoreBackground = loadMoreBackground;
        }


        public void setLoadMoreTypeface(Typeface loadMoreTypeface) {
            this.loadMoreTypeface = loadMoreTypeface;
        }

        public void setLoadMoreAlignment(int loadMoreAlignment) {
            this.loadMoreAlignment = loadMoreAlignment;
        }


        public Typeface getHeaderTypeface() {
            return headerTypeface;
        }

        public void setHeaderTypeface(Typeface headerTypeface) {
            this.headerTypeface = headerTypeface;
        }

        public Typeface getFooterTypeface() {
            return footerTypeface;
        }

        public void setFooterTypeface(Typeface footerTypeface) {
            this.footerTypeface = footerTypeface;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }

        public void setDividerColor(int dividerColor) {
            this.dividerColor = dividerColor;
        }

        public int getWindowColor() {
            return windowColor;
        }

        public void setWindowColor(int windowColor) {
            this.windowColor = windowColor;
        }

        public int getCloseAlignment() {
            return closeAlignment;
        }

        public void setCloseAlignment(int closeAlignment) {
            this.closeAlignment = closeAlignment;
        }

        public Typeface getCloseTypeface() {
            return closeTypeface;
        }

        public void setCloseTypeface(Typeface closeTypeface) {
            this.closeTypeface = closeTypeface;
        }

        public int getCloseBackgroundColor() {
            return closeBackgroundColor;
        }

        public void setCloseBackgroundColor(int closeBackgroundColor) {
            this.closeBackgroundColor = closeBackgroundColor;
        }

        public void setCloseColor(int closeColor) {
            this.closeColor = closeColor;
        }

        public void setLoadMoreText(String loadMoreText) {
            this.loadMoreText = loadMoreText;
        }

        public String getHeaderText() {
            return headerText;
        }

        public void setHeaderText(String headerText) {
            this.headerText = headerText;
        }


        public int getHeaderColor() {
            return headerColor;
        }

        public void setHeaderColor(int headerColor) {
            this.headerColor = headerColor;
        }

        public int getFooterColor() {
            return footerColor;
        }

        public void setFooterColor(int footerColor) {
            this.footerColor = footerColor;
        }

        public int getFooterAlignment() {
            return footerAlignment;
        }

        public void setFooterAlignment(int footerAlignment) {
            this.footerAlignment = footerAlignment;
        }


        public String getFooterText() {
            return footerText;
        }

        public void setFooterText(String footerText) {
            this.footerText = footerText;
        }


        /**
         * Overwrites every field with the built-in look, so calling it on a customised style
         * discards all earlier setter calls; createStyle calls it for each new style.
         */
        public void applyDefaults() {
            setTitleAlignment(0);
            setBackgroundColor(Color.WHITE);
            setTitle("Notifications");
            setTitleTypeface(Typeface.DEFAULT);
            // parseColor turns a "#RRGGBB" string into an opaque ARGB int and throws
            // IllegalArgumentException on a malformed string, so an edited literal here fails when
            // the defaults are applied.
            setTitleColor(Color.parseColor("#23A2B3"));

            setCancelText("Cancel");
            setCancelAlignment(0);
            setCancelTypeface(Typeface.DEFAULT);
            setCancelColor(Color.parseColor("#23A2B3"));

            setLoadMoreText("Load More");
            setLoadMoreAlignment(0);
            setLoadMoreBackground(Color.WHITE);
            setLoadMoreTypeface(Typeface.DEFAULT);
            setLoadMoreColor(Color.parseColor("#23A2B3"));

            setHeaderTypeface(Typeface.DEFAULT);
            setFooterTypeface(Typeface.DEFAULT);

            setWindowColor(Color.parseColor("#F2F2F2"));
            setCloseAlignment(-1);
            setTextColor(Color.parseColor("#000000"));
            setDividerColor(Color.parseColor("#BDBDBD"));

            setCloseTypeface(Typeface.DEFAULT);
            setCloseColor(Color.parseColor("#23A2B3"));
            setCloseBackgroundColor(Color.parseColor("#F7F7F7"));

            setHeaderText("ACTIVITIES");
            setHeaderColor(Color.parseColor("#23A2B3"));

            // The footer text is a separate field from cancelText, so changing one leaves the
            // other as it is.
            setFooterText("CANCEL");
            setFooterAlignment(0);
            setFooterColor(Color.WHITE);
        }
    }
}
