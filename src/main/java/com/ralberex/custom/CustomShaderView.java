/*
 * A View that fills its area with one color read from the theme attribute titleColorOpacity, drawn
 * on a software layer. draw clips to mPath, shifted by the stored x and y, only when points is
 * non-null and non-empty; points starts null. invalidateView only requests a redraw.
 */
package com.ralberex.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.ralberex.R;

public class CustomShaderView extends View {

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float x,y;
	private Path mPath;
	protected int color=0;
	/**
	 * Drawing is clipped only when this is non-null and non-empty, and in that case mPath must
	 * also be non-null because clipPath receives it.
	 */
	private Point[] points = null;
	
	public CustomShaderView(Context context) {
	    super(context);
	    // Only the one-argument constructor makes the view focusable; the inflation constructor
	    // does not.
	    setFocusable(true);
		setFocusableInTouchMode(true);
		init(context);
	}	
    
	public CustomShaderView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    init(context);
	}
    
    private void init(Context context) {
    	if(Build.VERSION.SDK_INT > 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    	
    	// The resolved attribute's data field holds the color as a packed ARGB int, which draw
    	// applies to the paint.
    	TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.titleColorOpacity, typedValue, true);
        color = typedValue.data;
    }    

    public void setPoints(float x, float y, Point[] points) {
    	
    }
    
    public void invalidateView() {
    	invalidate();
    }
    
    @Override
	public void draw(Canvas canvas) {
    	
    	mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    	mPaint.setColor(color);
    	mPaint.setAntiAlias(true);
	 	// The save and restore pair limits the translate and clip to this call, so later drawing
	 	// on the same canvas is neither shifted nor clipped.
	 	canvas.save();
	 	
	 	if (points != null) {
	 		if (points.length > 0) {
				canvas.translate(x, y);
				canvas.clipPath(mPath);
			}
	 	}
	 	
	 	// drawPaint fills the whole current clip, so with no path clip the entire view area gets
	 	// the color.
	 	canvas.drawPaint(mPaint);
		canvas.restore();
    }
    
    @Override
	public boolean onTouchEvent(MotionEvent event) {
    	return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		
		return super.performClick();
	}
	
}
