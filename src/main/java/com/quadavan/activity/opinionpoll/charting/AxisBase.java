package com.quadavan.activity.opinionpoll.charting;

/**
 * What a bar chart draws for one of its axes.
 */
public class AxisBase {

    boolean drawGridLines = true;
    boolean drawAxisLine = true;
    boolean drawLabels = true;

    /**
     * Draws grid lines across the chart at the axis steps.
     */
    public void a(boolean enabled) {
        drawGridLines = enabled;
    }

    /**
     * Draws the axis line itself.
     */
    public void b(boolean enabled) {
        drawAxisLine = enabled;
    }

    /**
     * Draws the axis labels.
     */
    public void c(boolean enabled) {
        drawLabels = enabled;
    }
}
