/*
 * Wraps a BarChart in a RelativeLayout. The constructor creates and configures the chart once.
 * setDataToBarView then turns parallel count, label and colour arrays into a single data set and
 * redraws.
 */
package com.quadavan.activity.opinionpoll.Views;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import com.quadavan.activity.opinionpoll.charting.BarChart;
import com.quadavan.activity.opinionpoll.charting.BarData;
import com.quadavan.activity.opinionpoll.charting.BarDataSet;
import com.quadavan.activity.opinionpoll.charting.BarEntry;
import com.quadavan.activity.opinionpoll.charting.XAxis;

import java.util.ArrayList;

public class BKOpinionPollBarView extends RelativeLayout {

    public BarChart barChart;


    public BKOpinionPollBarView(Context context) {
        super(context);
        addView(getBarView());
    }


    private View getBarView() {
        barChart = new BarChart(getContext());
        configureChart(barChart);
        return barChart;
    }


    private void configureChart(BarChart chart) {
        // Fixed setup: pinch zoom, bar shadows and the grid background are off, values are drawn
        // above the bars, and at most 60 values are shown.
        chart.setMaxVisibleValueCount(60);
        chart.setPinchZoom(false);
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(true);
        chart.setDrawGridBackground(false);
        XAxis xAxis = chart.getXAxis();
        xAxis.a(XAxis.XAxisPosition.BOTTOM);
        xAxis.a(0);
        xAxis.a(false);
        xAxis.b(true);
        xAxis.c(false);
        chart.getAxisLeft().a(false);
        chart.getAxisRight().a(false);
        chart.getAxisRight().b(false);
        chart.getAxisRight().c(false);
        chart.b(1000);
        chart.getLegend().d(false);
    }


    /**
     * count and label are read by the same index, so label needs at least count.length entries or
     * the loop throws. Each bar gets its position i and its label.
     */
    public void setDataToBarView(int[] count, String[] label, int[] color) {
        ArrayList<BarEntry> yVals1 = new ArrayList<>();
        for (int i = 0; i < count.length; i++) {
            yVals1.add(new BarEntry(count[i], i, label[i]));
        }
        ArrayList<String> labelArray = new ArrayList<>();
        // String concatenation turns a null label into the text "null" rather than failing.
        for (String lbl : label) {
            labelArray.add("" + lbl);
        }
        BarDataSet set1 = new BarDataSet(yVals1, "");
        set1.a(color);
        set1.a(35f);
        set1.a(false);
        ArrayList<BarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        // The single data set holding every bar is paired with the x labels.
        BarData data = new BarData(labelArray, dataSets);
        data.a(12f);
        data.b(Color.BLACK);
        barChart.setData(data);
        // invalidate makes the chart redraw with the new data; like any view invalidate, it
        // belongs on the UI thread.
        barChart.invalidate();
    }
}
