/*
 * LinearLayout that clips itself and its children to a rounded rectangle. onSizeChanged rebuilds
 * the clip path for the new size. draw applies that path around the normal drawing between save
 * and restore, so the clip does not carry over to later drawing on the same canvas.
 */
package com.quadavan.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.quadavan.activity.survey.ScreenSizeHelper;

public class RoundedLinearLayout extends LinearLayout {

    private Path clipPath = new Path();
    /**
     * Only the AttributeSet constructor keeps this 10 px; the single-argument constructor replaces
     * it with ScreenSizeHelper's rating spacing.
     */
    private float cornerRadius = 10;
    private ScreenSizeHelper screenSizeHelper;

    public RoundedLinearLayout(Context context) {
        super(context);
        screenSizeHelper = new ScreenSizeHelper(context);

        cornerRadius = screenSizeHelper.getRatingSpacing();
        // Clears the will-not-draw flag so the overridden draw runs even with no background.
        setWillNotDraw(false);
    }

    public RoundedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w,h,oldw,oldh);
        clipPath = new Path();
        // The same radius is used for x and y, so a radius of 20 px rounds each corner into a 20
        // px quarter circle.
        clipPath.addRoundRect(new RectF(0, 0, w, h), cornerRadius, cornerRadius, Path.Direction.CW);
        clipPath.close();
    }

    @Override
    public void draw(Canvas c) {
        c.save();
        c.clipPath(clipPath);
        super.draw(c);
        c.restore();
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int MyWidth = getMeasuredWidth();
        int MyHeight = getMeasuredHeight();
        // Sets the size LinearLayout already measured, leaving the measurement unchanged.
        setMeasuredDimension( MyWidth, MyHeight );
    }
}
