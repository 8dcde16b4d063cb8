/*
 * Wraps a PieChart in a RelativeLayout. The constructor creates and configures the chart. setData
 * builds one entry per percent value with its index, adds all labels and colours, and queues a
 * redraw.
 */
package com.quadavan.activity.opinionpoll.Views;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

import com.quadavan.activity.opinionpoll.charting.PieChart;
import com.quadavan.activity.opinionpoll.charting.PieData;
import com.quadavan.activity.opinionpoll.charting.PieDataSet;
import com.quadavan.activity.opinionpoll.charting.PieEntry;

import java.util.ArrayList;
import java.util.Collections;

public class BKOpinionPollPieView extends RelativeLayout {

    public PieChart pieChart;


    public BKOpinionPollPieView(Context context) {
        super(context);
        pieChart = new PieChart(context);
        configureChart();
        addView(pieChart);
    }


    private void configureChart() {
        // Values are shown as percentages around a transparent centre hole with empty centre text.
        // Rotation and highlighting are on, while slice text and the percentage labels on the
        // chart are off.
        pieChart.setUsePercentValues(true);
        pieChart.setDrawPercentageLabelOnChart(false);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColorTransparent(true);
        pieChart.setRotationAngle(0);
        pieChart.setCenterText("");
        pieChart.setRotationEnabled(true);
        pieChart.setHighlightEnabled(true);
        pieChart.setDrawSliceText(false);
        pieChart.getLegend().d(false);
    }


    public void setData(int[] percent, String[] label, int[] color) {
        ArrayList<PieEntry> entries = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        // Each entry takes its index as its position. Labels and colours are copied whole, so
        // nothing checks that the three arrays have the same length.
        for (int i = 0; i < percent.length; i++) {
            entries.add(new PieEntry(percent[i], i));
        }
        Collections.addAll(labels, label);
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.a(0f);
        dataSet.c(30f);
        // The int colours are boxed into a list in slice order.
        ArrayList<Integer> colors = new ArrayList<>();
        for (int col : color) {
            colors.add(col);
        }
        dataSet.a(colors);
        PieData data = new PieData(labels, dataSet);
        data.a(12f);
        data.b(Color.BLACK);
        pieChart.setData(data);
        // postInvalidate queues the redraw on the UI thread instead of drawing at once.
        pieChart.postInvalidate();
    }
}
