package com.quadavan.activity.opinionpoll.charting;

import java.util.List;

/**
 * Everything a pie chart draws: category labels and the slices.
 */
public class PieData extends ChartData {

    /**
     * The data set object itself is kept, so later changes to it show in this chart.
     */
    PieDataSet dataSet;

    public PieData(List<String> xLabels, PieDataSet dataSet) {
        super(xLabels);
        this.dataSet = dataSet;
    }
}
