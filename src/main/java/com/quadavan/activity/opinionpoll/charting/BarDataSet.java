package com.quadavan.activity.opinionpoll.charting;

import android.graphics.Color;

import java.util.List;

/**
 * A series of bars with their colours.
 */
public class BarDataSet {

    List<BarEntry> entries;
    int[] colors = {Color.rgb(69, 139, 186)};
    float barSpacePercent = 15f;
    boolean drawValues = true;

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
    }

    /**
     * Bar colours, used in turn.
     */
    public void a(int[] colors) {
        this.colors = colors;
    }

    /**
     * Share of each slot left empty beside the bar, in percent.
     */
    public void a(float percent) {
        barSpacePercent = percent;
    }

    /**
     * Draws each bar's value next to it.
     */
    public void a(boolean enabled) {
        drawValues = enabled;
    }

    int colorAt(int index) {
        return colors[index % colors.length];
    }
}
