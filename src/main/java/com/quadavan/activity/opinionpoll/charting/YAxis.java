package com.quadavan.activity.opinionpoll.charting;

/**
 * Value axis of a bar chart, at its left or right side.
 */
public class YAxis extends AxisBase {
}
