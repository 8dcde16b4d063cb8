package com.quadavan.activity.ratings;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Card-flip animation: turns the first view away and, half way, shows the second one.
 */
public class RatingAnimation extends Animation {

	private View fromView;
	private View toView;
	private boolean forward = true;
	private boolean midpointPassed = false;
	private float centerX;
	private float centerY;
	private Camera camera = new Camera();

	public RatingAnimation(View fromView, View toView) {
		this.fromView = fromView;
		this.toView = toView;
		// 700 ms for the whole flip. The views swap when the interpolated time reaches 0.5.
		setDuration(700);
		setInterpolator(new AccelerateDecelerateInterpolator());
	}

	/**
	 * Flips the other way round, from the second view back to the first.
	 */
	public void reverse() {
		// Call before the animation starts. It swaps the two views, so the midpoint swap runs the
		// other way.
		forward = false;
		View view = toView;
		toView = fromView;
		fromView = view;
	}

	/**
	 * Called once when the flip reaches its edge: swaps the visible view.
	 */
	protected void onMidpoint() {
		fromView.setVisibility(View.GONE);
		toView.setVisibility(View.VISIBLE);
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		centerX = width / 2f;
		centerY = height / 2f;
		// Cleared so the views swap again each time the animation is started anew.
		midpointPassed = false;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// 0 to 180 degrees over the flip. From halfway, 180 is taken off so the second view turns
		// in from edge-on, not mirrored. For example, 0.75 gives 135 - 180 = -45.
		float degrees = 180f * interpolatedTime;
		if (interpolatedTime >= 0.5f) {
			degrees -= 180f;
			if (!midpointPassed) {
				midpointPassed = true;
				onMidpoint();
			}
		}
		if (forward) {
			// Forward flips turn the opposite way, with a negative angle.
			degrees = -degrees;
		}
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		// The pre- and post-translation make the view turn about its centre, not its top-left
		// corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
