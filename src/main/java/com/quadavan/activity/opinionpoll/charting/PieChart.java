package com.quadavan.activity.opinionpoll.charting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * Pie (or ring) chart drawn on a canvas; a tap highlights a slice and a drag turns the pie.
 */
public class PieChart extends Chart {

    private static final float HOLE_RADIUS_PERCENT = 50f;

    private PieData data;
    private boolean usePercentValues = false;
    private boolean drawValues = true;
    private boolean drawHole = true;
    private boolean holeTransparent = false;
    private float rotationAngle = 270f;
    private String centerText = "";
    private boolean rotationEnabled = true;
    private boolean highlightEnabled = true;
    private boolean drawSliceText = true;
    private int highlighted = -1;
    private float centerX;
    private float centerY;
    private float touchAngle;
    private boolean turned;
    private RectF oval = new RectF();

    public PieChart(Context context) {
        super(context);
    }

    public void setData(PieData data) {
        this.data = data;
        highlighted = -1;
    }

    /**
     * Writes each slice's share in percent instead of its value.
     */
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    /**
     * Writes the values (or percentages) on the slices.
     */
    public void setDrawPercentageLabelOnChart(boolean enabled) {
        drawValues = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    /**
     * Leaves the hole see-through instead of painting it white.
     */
    public void setHoleColorTransparent(boolean transparent) {
        holeTransparent = transparent;
    }

    /**
     * Angle, in degrees clockwise from three o'clock, where the first slice starts.
     */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public void setCenterText(String text) {
        centerText = text;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    /**
     * Writes the category labels on the slices.
     */
    public void setDrawSliceText(boolean enabled) {
        drawSliceText = enabled;
    }

    @Override
    protected int legendColor(int index) {
        return data.dataSet.colorAt(index);
    }

    private float getTotal() {
        float total = 0;
        for (PieEntry entry : data.dataSet.entries) {
            total += entry.value;
        }
        return total;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.dataSet == null) {
            return;
        }
        setValueText(data);
        PieDataSet set = data.dataSet;
        float shift = set.selectionShift;
        float areaHeight = getHeight() - getPaddingTop() - getPaddingBottom() - getLegendHeight();
        float areaWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        centerX = getPaddingLeft() + areaWidth / 2;
        centerY = getPaddingTop() + areaHeight / 2;
        float radius = Math.min(areaWidth, areaHeight) / 2 - shift;
        float total = getTotal();
        if (radius <= 0 || total <= 0) {
            return;
        }
        float holeRadius = drawHole ? radius * HOLE_RADIUS_PERCENT / 100f : 0;
        float sliceRadius = drawHole ? (radius + holeRadius) / 2 : radius;
        paint.setStyle(drawHole ? Paint.Style.STROKE : Paint.Style.FILL);
        paint.setStrokeWidth(radius - holeRadius);

        float angle = rotationAngle;
        for (int i = 0; i < set.entries.size(); i++) {
            float sweep = set.entries.get(i).value / total * 360f;
            double middle = Math.toRadians(angle + sweep / 2);
            float dx = i == highlighted ? (float) Math.cos(middle) * shift : 0;
            float dy = i == highlighted ? (float) Math.sin(middle) * shift : 0;
            oval.set(centerX + dx - sliceRadius, centerY + dy - sliceRadius, centerX + dx + sliceRadius, centerY + dy + sliceRadius);
            float gap = sweep > set.sliceSpace ? set.sliceSpace : 0;
            paint.setColor(set.colorAt(i));
            canvas.drawArc(oval, angle + gap / 2, sweep - gap, !drawHole, paint);
            angle += sweep;
        }
        paint.setStyle(Paint.Style.FILL);
        if (drawHole && !holeTransparent) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(centerX, centerY, holeRadius, paint);
        }
        if (drawHole && centerText != null && !centerText.isEmpty()) {
            canvas.drawText(centerText, centerX, centerY + textPaint.getTextSize() / 3, textPaint);
        }
        drawSliceTexts(canvas, set, total, drawHole ? sliceRadius : radius * 0.65f);
        drawLegend(canvas, data.xLabels);
    }

    private void drawSliceTexts(Canvas canvas, PieDataSet set, float total, float textRadius) {
        float angle = rotationAngle;
        for (int i = 0; i < set.entries.size(); i++) {
            PieEntry entry = set.entries.get(i);
            float sweep = entry.value / total * 360f;
            double middle = Math.toRadians(angle + sweep / 2);
            float x = centerX + (float) Math.cos(middle) * textRadius;
            float y = centerY + (float) Math.sin(middle) * textRadius;
            if (drawValues && entry.value > 0) {
                String text = usePercentValues ? format(entry.value / total * 100f) + " %" : format(entry.value);
                canvas.drawText(text, x, y, textPaint);
                y += textPaint.getTextSize();
            }
            if (drawSliceText && entry.xIndex < data.xLabels.size()) {
                canvas.drawText(data.xLabels.get(entry.xIndex), x, y, textPaint);
            }
            angle += sweep;
        }
    }

    private float angleAt(float x, float y) {
        float angle = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
        return angle < 0 ? angle + 360f : angle;
    }

    private int sliceAt(float touchedAngle) {
        float total = getTotal();
        float angle = ((touchedAngle - rotationAngle) % 360f + 360f) % 360f;
        float end = 0;
        for (int i = 0; i < data.dataSet.entries.size(); i++) {
            end += data.dataSet.entries.get(i).value / total * 360f;
            if (angle < end) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null || data.dataSet == null || getTotal() <= 0 || (!rotationEnabled && !highlightEnabled)) {
            return super.onTouchEvent(event);
        }
        float angle = angleAt(event.getX(), event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchAngle = angle;
                turned = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float delta = angle - touchAngle;
                if (delta > 180f) {
                    delta -= 360f;
                } else if (delta < -180f) {
                    delta += 360f;
                }
                if (rotationEnabled && Math.abs(delta) > 2f) {
                    turned = true;
                    rotationAngle = (rotationAngle + delta) % 360f;
                    touchAngle = angle;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!turned && highlightEnabled) {
                    int slice = sliceAt(angle);
                    highlighted = slice == highlighted ? -1 : slice;
                    invalidate();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
