package com.quadavan.activity.opinionpoll.charting;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Bar chart drawn on a canvas: one slot per category, bars scaled to the largest value.
 */
public class BarChart extends Chart {

    private static final int Y_STEPS = 4;

    private BarData data;
    private XAxis xAxis = new XAxis();
    private YAxis axisLeft = new YAxis();
    private YAxis axisRight = new YAxis();
    private int maxVisibleValueCount = 100;
    private boolean drawBarShadow = false;
    private boolean drawValueAboveBar = true;
    private boolean drawGridBackground = true;
    private float phase = 1f;

    public BarChart(Context context) {
        super(context);
    }

    public void setData(BarData data) {
        this.data = data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /**
     * Values are written on the bars only while there are at most this many bars.
     */
    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    /**
     * The bars always fit the view, so there is nothing to zoom; kept for the callers' settings.
     */
    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /**
     * Grows the bars from the axis over the given time.
     */
    public void b(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected int legendColor(int index) {
        return data.dataSets.get(0).colorAt(index);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.dataSets.isEmpty()) {
            return;
        }
        setValueText(data);
        int slots = data.xLabels.size();
        int entryCount = 0;
        float yMax = 0;
        for (BarDataSet set : data.dataSets) {
            entryCount += set.entries.size();
            for (BarEntry entry : set.entries) {
                yMax = Math.max(yMax, entry.value);
                slots = Math.max(slots, entry.xIndex + 1);
            }
        }
        if (slots == 0) {
            return;
        }
        if (yMax <= 0) {
            yMax = 1;
        }
        float textHeight = textPaint.getTextSize() + dp(4);
        float xLabelSpace = xAxis.drawLabels ? textHeight + dp(xAxis.labelOffset) : 0;
        float yLabelWidth = textPaint.measureText(format(yMax)) + dp(6);
        float left = getPaddingLeft() + (axisLeft.drawLabels ? yLabelWidth : dp(4));
        float right = getWidth() - getPaddingRight() - (axisRight.drawLabels ? yLabelWidth : dp(4));
        float top = getPaddingTop() + textHeight + (xAxis.position == XAxis.XAxisPosition.TOP ? xLabelSpace : 0);
        float bottom = getHeight() - getPaddingBottom() - getLegendHeight() - (xAxis.position == XAxis.XAxisPosition.BOTTOM ? xLabelSpace : 0);
        if (right <= left || bottom <= top) {
            return;
        }
        float height = bottom - top;
        float slotWidth = (right - left) / slots;

        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, paint);
        }
        drawYAxes(canvas, left, right, top, bottom, yMax);
        drawXAxis(canvas, left, right, top, bottom, slots, slotWidth);

        int setCount = data.dataSets.size();
        for (int s = 0; s < setCount; s++) {
            BarDataSet set = data.dataSets.get(s);
            float groupWidth = slotWidth * (1 - set.barSpacePercent / 100f);
            float barWidth = groupWidth / setCount;
            boolean drawValues = set.drawValues && entryCount <= maxVisibleValueCount;
            for (int i = 0; i < set.entries.size(); i++) {
                BarEntry entry = set.entries.get(i);
                float x = left + slotWidth * entry.xIndex + (slotWidth - groupWidth) / 2 + barWidth * s;
                if (drawBarShadow) {
                    paint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(x, top, x + barWidth, bottom, paint);
                }
                float barTop = bottom - entry.value / yMax * height * phase;
                paint.setColor(set.colorAt(i));
                canvas.drawRect(x, barTop, x + barWidth, bottom, paint);
                if (drawValues) {
                    float y = drawValueAboveBar ? barTop - dp(3) : barTop + textPaint.getTextSize() + dp(2);
                    canvas.drawText(format(entry.value), x + barWidth / 2, y, textPaint);
                }
                if (xAxis.drawLabels && entry.label != null) {
                    float y = xAxis.position == XAxis.XAxisPosition.BOTTOM ? bottom + dp(xAxis.labelOffset) + textPaint.getTextSize()
                            : getPaddingTop() + textPaint.getTextSize();
                    canvas.drawText(entry.label, left + slotWidth * entry.xIndex + slotWidth / 2, y, textPaint);
                }
            }
        }
        drawLegend(canvas, data.xLabels);
    }

    private void drawYAxes(Canvas canvas, float left, float right, float top, float bottom, float yMax) {
        paint.setColor(Color.GRAY);
        float step = (bottom - top) / Y_STEPS;
        for (int i = 0; i <= Y_STEPS; i++) {
            float y = bottom - step * i;
            String label = format(yMax * i / Y_STEPS);
            if (axisLeft.drawGridLines || axisRight.drawGridLines) {
                canvas.drawLine(left, y, right, y, paint);
            }
            if (axisLeft.drawLabels) {
                canvas.drawText(label, getPaddingLeft() + (left - getPaddingLeft()) / 2, y + textPaint.getTextSize() / 3, textPaint);
            }
            if (axisRight.drawLabels) {
                canvas.drawText(label, right + (getWidth() - getPaddingRight() - right) / 2, y + textPaint.getTextSize() / 3, textPaint);
            }
        }
        if (axisLeft.drawAxisLine) {
            canvas.drawLine(left, top, left, bottom, paint);
        }
        if (axisRight.drawAxisLine) {
            canvas.drawLine(right, top, right, bottom, paint);
        }
    }

    private void drawXAxis(Canvas canvas, float left, float right, float top, float bottom, int slots, float slotWidth) {
        paint.setColor(Color.GRAY);
        if (xAxis.drawGridLines) {
            for (int i = 0; i < slots; i++) {
                float x = left + slotWidth * i + slotWidth / 2;
                canvas.drawLine(x, top, x, bottom, paint);
            }
        }
        if (xAxis.drawAxisLine) {
            float y = xAxis.position == XAxis.XAxisPosition.BOTTOM ? bottom : top;
            canvas.drawLine(left, y, right, y, paint);
        }
    }
}
