package com.quadavan.activity.opinionpoll.charting;

/**
 * One bar: its value, its slot on the x axis and its label.
 */
public class BarEntry {

    float value;
    int xIndex;
    String label;

    public BarEntry(float value, int xIndex, String label) {
        this.value = value;
        this.xIndex = xIndex;
        this.label = label;
    }
}
