package com.quadavan.activity.tutorials;

import java.io.Serializable;

/**
 * Represents a single media unit within a tutorial.
 *
 * <p>
 * A tutorial can contain multiple units such as images or videos. Each unit contains
 * metadata required to render the content in the tutorial UI.
 * </p>
 */
public class TutorialUnit implements Serializable {

    /**
     * Unique identifier of the tutorial unit.
     */
    private String unitId;

    /**
     * Display index / position of the unit in the tutorial sequence.
     */
    private int index;

    /**
     * Type of the unit (for example image or video).
     */
    private int type;

    /**
     * Name of the image asset used in this unit.
     */
    private String imageName;

    /**
     * URL of the video asset used in this unit.
     */
    private String videoUrl;

    /**
     * Returns the unit identifier.
     *
     * @return unique ID of the tutorial unit
     */
    public String getUnitId() {
        // This is the id the swipe view's close button records for the page that is showing.
        return unitId;
    }

    /**
     * Returns the unit type.
     *
     * @return type of the unit (image or video)
     */
    public int getType() {
        // The pager fragment treats 0 as an image unit and every other value as a video unit.
        return type;
    }

    /**
     * Returns the image asset name.
     *
     * @return image file name if available
     */
    public String getImageName() {
        return imageName;
    }

    /**
     * Returns the video URL associated with the unit.
     *
     * @return video source URL if available
     */
    public String getVideoUrl() {
        // Parsed with Uri.parse only when non-null; a null or empty value leaves the page on its
        // loading text.
        return videoUrl;
    }

    /**
     * Sets the unit identifier.
     *
     * @param unitId unique unit ID
     */
    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    /**
     * Sets the display index for this unit.
     *
     * @param index position of the unit in the tutorial
     */
    public void setIndex(int index) {
        // Index has no getter; within this class only toString reads it.
        this.index = index;
    }

    /**
     * Sets the unit type.
     *
     * @param type type of the tutorial unit
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Sets the image asset name.
     *
     * @param imageName file name of the image asset
     */
    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    /**
     * Sets the video URL.
     *
     * @param videoUrl URL of the video
     */
    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Override
    public String toString() {
        return "BKTutorialUnit{"
                + "unitId='" + unitId + '\''
                + ", index=" + index
                + ", type=" + type
                + ", imageName='" + imageName + '\''
                + ", videoUrl='" + videoUrl + '\''
                + '}';
    }
}
