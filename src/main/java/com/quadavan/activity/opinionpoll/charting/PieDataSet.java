package com.quadavan.activity.opinionpoll.charting;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * The slices of a pie chart with their colours.
 */
public class PieDataSet {

    List<PieEntry> entries;
    List<Integer> colors = new ArrayList<>();
    float sliceSpace = 0f;
    float selectionShift = 12f;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries;
        // One default colour is added so colorAt works before any colour list is set.
        colors.add(Color.rgb(69, 139, 186));
    }

    /**
     * Gap between slices, in degrees.
     */
    public void a(float degrees) {
        sliceSpace = degrees;
    }

    /**
     * How far a highlighted slice moves out of the pie, in pixels.
     */
    public void c(float pixels) {
        selectionShift = pixels;
    }

    /**
     * Slice colours, used in turn.
     */
    public void a(List<Integer> colors) {
        this.colors = colors;
    }

    int colorAt(int index) {
        // Colours repeat in turn: with 3 colours, index 4 gets colour 1. An empty list makes this
        // throw ArithmeticException.
        return colors.get(index % colors.size());
    }
}
