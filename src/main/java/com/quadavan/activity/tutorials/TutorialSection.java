package com.quadavan.activity.tutorials;

import java.io.Serializable;

/**
 * Represents a styled text section inside a tutorial.
 */
public class TutorialSection implements Serializable {

    /**
     * Position of the section within the tutorial.
     */
    private int position;

    /**
     * Background color of the section.
     */
    private String backgroundColor;

    /**
     * Font color used for text.
     */
    private String fontColor;

    /**
     * Font size of the text.
     */
    private int fontSize;

    /**
     * Indicates whether the text is bold.
     */
    private int bold;

    /**
     * Indicates whether the text is italic.
     */
    private int italic;

    /**
     * Indicates whether the text is underlined.
     */
    private int underline;

    /**
     * Title text of the section.
     */
    private String title;

    /**
     * Type of link associated with the section.
     */
    private String linkType;

    /**
     * Android-specific URL.
     */
    private String androidUrl;

    /**
     * iOS-specific URL.
     */
    private String iosUrl;

    /**
     * Type of the section.
     */
    private int sectionType;

    /**
     * Sets the position of the section.
     *
     * @param position section position
     */
    public void setPosition(int position) {
        // Position has a setter but no getter; within this class only toString reads it. The class
        // is Serializable with no explicit serialVersionUID, so adding, removing or retyping
        // fields changes its serialized form.
        this.position = position;
    }

    /**
     * Returns the background color.
     *
     * @return background color string
     */
    public String getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Sets the background color.
     *
     * @param backgroundColor color string
     */
    public void setBackgroundColor(String backgroundColor) {
        // Colors are kept as raw strings. Nothing here parses or checks them, so a malformed value
        // only shows up where it is applied.
        this.backgroundColor = backgroundColor;
    }

    /**
     * Returns the font color.
     *
     * @return font color string
     */
    public String getFontColor() {
        return fontColor;
    }

    /**
     * Sets the font color.
     *
     * @param fontColor color string
     */
    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    /**
     * Returns the font size.
     *
     * @return font size
     */
    public int getFontSize() {
        return fontSize;
    }

    /**
     * Sets the font size.
     *
     * @param fontSize size value
     */
    public void setFontSize(int fontSize) {
        // Font size is stored as given; zero or negative values are not rejected here.
        this.fontSize = fontSize;
    }

    /**
     * Returns whether the text is bold.
     *
     * @return bold flag
     */
    public int getBold() {
        return bold;
    }

    /**
     * Sets the bold style.
     *
     * @param bold bold flag
     */
    public void setBold(int bold) {
        // Bold, italic and underline are ints rather than booleans, so the incoming numeric value
        // passes through unchanged; no range is enforced here.
        this.bold = bold;
    }

    /**
     * Returns whether the text is italic.
     *
     * @return italic flag
     */
    public int getItalic() {
        return italic;
    }

    /**
     * Sets the italic style.
     *
     * @param italic italic flag
     */
    public void setItalic(int italic) {
        this.italic = italic;
    }

    /**
     * Returns whether the text is underlined.
     *
     * @return underline flag
     */
    public int getUnderline() {
        return underline;
    }

    /**
     * Sets the underline style.
     *
     * @param underline underline flag
     */
    public void setUnderline(int underline) {
        this.underline = underline;
    }

    /**
     * Returns the section title.
     *
     * @return title text
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the section title.
     *
     * @param title title text
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the link type.
     *
     * @return link type
     */
    public String getLinkType() {
        return linkType;
    }

    /**
     * Sets the link type.
     *
     * @param linkType type of link
     */
    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    /**
     * Returns the Android URL.
     *
     * @return Android URL
     */
    public String getAndroidUrl() {
        return androidUrl;
    }

    /**
     * Sets the Android URL.
     *
     * @param androidUrl Android URL
     */
    public void setAndroidUrl(String androidUrl) {
        // The Android and iOS URLs are independent fields; setting one never touches the other.
        this.androidUrl = androidUrl;
    }

    /**
     * Sets the iOS URL.
     *
     * @param iosUrl iOS URL
     */
    public void setIosUrl(String iosUrl) {
        this.iosUrl = iosUrl;
    }

    /**
     * Returns the iOS URL.
     *
     * @return iOS URL string
     */
    public String getIosUrl() {
        return iosUrl;
    }

    /**
     * Sets the section type.
     *
     * @param sectionType type of the section
     */
    public void setSectionType(int sectionType) {
        // Section type is an unchecked int; any value is accepted.
        this.sectionType = sectionType;
    }

    /**
     * Returns the section type.
     *
     * @return section type
     */
    public int getSectionType() {
        return sectionType;
    }

    @Override
    public String toString() {
        // The label reads "BKTutorialSection", not the class name. iosUrl and sectionType are left
        // out, so log lines built from this never show them.
        return "BKTutorialSection{"
                + "position=" + position
                + ", backgroundColor='" + backgroundColor + '\''
                + ", fontColor='" + fontColor + '\''
                + ", fontSize=" + fontSize
                + ", bold=" + bold
                + ", italic=" + italic
                + ", underline=" + underline
                + ", title='" + title + '\''
                + ", linkType='" + linkType + '\''
                + ", androidUrl='" + androidUrl + '\''
                + '}';
    }
}
