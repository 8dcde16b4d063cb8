package com.quadavan.activity.opinionpoll.charting;

/**
 * Category axis of a bar chart: one slot per bar.
 */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    /**
     * Labels go to the top until a(XAxisPosition) is called.
     */
    XAxisPosition position = XAxisPosition.TOP;
    float labelOffset = 4f;

    /**
     * Side of the chart the labels go to.
     */
    public void a(XAxisPosition position) {
        // The name a is overloaded: this one takes the side, and a(float) takes the label gap.
        this.position = position;
    }

    /**
     * Gap between the axis and its labels, in dp.
     */
    public void a(float offset) {
        labelOffset = offset;
    }
}
