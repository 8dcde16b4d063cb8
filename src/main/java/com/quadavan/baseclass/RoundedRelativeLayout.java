/*
 * A RelativeLayout that clips its own drawing and its children's to a rounded rectangle matching
 * its current size. onSizeChanged rebuilds the path, and draw applies it.
 */
package com.quadavan.baseclass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.quadavan.activity.survey.ScreenSizeHelper;

public class RoundedRelativeLayout extends RelativeLayout {

    private Path clipPath = new Path();
    /**
     * 10 px unless the one-argument constructor replaces it with ScreenSizeHelper's rating
     * spacing; the attribute constructor keeps 10.
     */
    private float cornerRadius = 10;

    private ScreenSizeHelper surveyStyle;

    public RoundedRelativeLayout(Context context) {
        super(context);
        surveyStyle = new ScreenSizeHelper(context);
        cornerRadius = surveyStyle.getRatingSpacing();

        // ViewGroups are flagged as not drawing by default, which lets the framework skip draw;
        // clearing the flag makes the overridden draw and its clip run.
        setWillNotDraw(false);
    }

    public RoundedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Rebuilt for each new size so the corners follow the layout's bounds.
        clipPath = new Path();
        RectF rect = new RectF(0, 0, w, h);
        clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        clipPath.close();
    }

    @Override public void draw(Canvas canvas) {
        // save and restore keep the clip from applying to anything drawn after this view.
        canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        // Sets the same size that super measured, so measurement is unchanged.
        setMeasuredDimension(getMeasuredWidth(),getMeasuredHeight());
    }
}
