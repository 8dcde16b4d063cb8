package com.quadavan.activity.opinionpoll.charting;

import android.graphics.Color;

import java.util.List;

/**
 * Category labels of a chart and the look of the value texts drawn on it.
 */
public class ChartData {

    List<String> xLabels;
    float valueTextSize = 10f;
    int valueTextColor = Color.BLACK;

    public ChartData(List<String> xLabels) {
        this.xLabels = xLabels;
    }

    /**
     * Size of the value texts, in sp.
     */
    public void a(float size) {
        valueTextSize = size;
    }

    /**
     * Colour of the value texts.
     */
    public void b(int color) {
        valueTextColor = color;
    }
}
