package com.quadavan.activity.opinionpoll.charting;

/**
 * One pie slice: its value and its category index.
 */
public class PieEntry {

    float value;
    int xIndex;

    /**
     * Value and category index are stored as given, with no range checks.
     */
    public PieEntry(float value, int xIndex) {
        this.value = value;
        this.xIndex = xIndex;
    }
}
