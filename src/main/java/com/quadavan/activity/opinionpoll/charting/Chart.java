package com.quadavan.activity.opinionpoll.charting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.List;

/**
 * Base of the poll charts: paints, the legend and number formatting.
 */
public abstract class Chart extends View {

    protected Legend legend = new Legend();
    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
    }

    public Legend getLegend() {
        return legend;
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    protected void setValueText(ChartData data) {
        textPaint.setTextSize(data.valueTextSize * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setColor(data.valueTextColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    protected static String format(float value) {
        return value == (int) value ? String.valueOf((int) value) : String.format("%.1f", value);
    }

    /**
     * Height the legend takes at the bottom of the view.
     */
    protected float getLegendHeight() {
        return legend.enabled ? textPaint.getTextSize() + dp(8) : 0;
    }

    /** Colour of the legend key for the given category. */
    protected abstract int legendColor(int index);

    protected void drawLegend(Canvas canvas, List<String> labels) {
        if (!legend.enabled || labels == null) {
            return;
        }
        float size = textPaint.getTextSize();
        float x = getPaddingLeft() + dp(4);
        float baseline = getHeight() - getPaddingBottom() - dp(4);
        Paint.Align align = textPaint.getTextAlign();
        textPaint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < labels.size(); i++) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(legendColor(i));
            canvas.drawRect(x, baseline - size * 0.8f, x + size * 0.8f, baseline, paint);
            x += size + dp(2);
            canvas.drawText(labels.get(i), x, baseline, textPaint);
            x += textPaint.measureText(labels.get(i)) + dp(10);
        }
        textPaint.setTextAlign(align);
    }
}
