package com.quadavan.activity.opinionpoll.charting;

import java.util.List;

/**
 * Everything a bar chart draws: category labels and bar series.
 */
public class BarData extends ChartData {

    List<BarDataSet> dataSets;

    public BarData(List<String> xLabels, List<BarDataSet> dataSets) {
        super(xLabels);
        this.dataSets = dataSets;
    }
}
