package com.ralberex.custom;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.EnumMap;

/**
 * A list row whose top (surface) view, its last child, can be dragged sideways to reveal the views added with
 * addDrag under it: the Left view by dragging right, the Right view by dragging left
 */
public class SwipeLayout extends FrameLayout {

	/** Side of the row a revealed view sits on */
	public enum DragEdge {
		Left, Right
	}

	/** LayDown: the revealed view stays still under the surface; PullOut: it slides in with the surface */
	public enum ShowMode {
		LayDown, PullOut
	}

	private final ViewDragHelper mDragHelper;

	/**
	 * One view per edge. Putting another replaces the entry but leaves the old view a child.
	 */
	private final EnumMap<DragEdge, View> mDragViews = new EnumMap<DragEdge, View>(DragEdge.class);

	private boolean mLeftSwipeEnabled = true;

	private boolean mRightSwipeEnabled = true;

	private ShowMode mShowMode = ShowMode.PullOut;

	/** Current left of the surface view */
	private int mOffset = 0;

	public SwipeLayout(Context context) {
		this(context, null);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDragHelper = ViewDragHelper.create(this, new DragCallback());
	}

	/**
	 * @param edge
	 *            side the view is revealed on
	 * @param child
	 *            a child of this layout (added when it has no parent yet)
	 */
	public void addDrag(DragEdge edge, View child) {
		if (child.getParent() == null) {
			// Index 0 keeps the new view under everything, so the surface stays the last child.
			addView(child, 0);
		}
		mDragViews.put(edge, child);
		requestLayout();
	}

	public void setLeftSwipeEnabled(boolean enabled) {
		mLeftSwipeEnabled = enabled;
	}

	public void setRightSwipeEnabled(boolean enabled) {
		mRightSwipeEnabled = enabled;
	}

	public void setShowMode(ShowMode mode) {
		mShowMode = mode;
		requestLayout();
	}

	private View getSurfaceView() {
		// The last child is drawn on top, which makes it the surface.
		return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
	}

	/** Width the surface may move right (showing the Left view) */
	private int getLeftRange() {
		View view = mDragViews.get(DragEdge.Left);
		// Ranges use measured widths, so they are 0 before the first measure and whenever the side
		// is disabled or has no view.
		return mLeftSwipeEnabled && view != null ? view.getMeasuredWidth() : 0;
	}

	/** Width the surface may move left (showing the Right view) */
	private int getRightRange() {
		View view = mDragViews.get(DragEdge.Right);
		return mRightSwipeEnabled && view != null ? view.getMeasuredWidth() : 0;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The offset survives relayouts but is clamped to the current ranges, e.g. it closes when
		// that side is disabled or loses its view.
		mOffset = Math.max(-getRightRange(), Math.min(getLeftRange(), mOffset));
		View surface = getSurfaceView();
		if (surface != null) {
			// offsetLeftAndRight takes a delta. This moves the surface from where FrameLayout put
			// it to paddingLeft plus the offset.
			surface.offsetLeftAndRight(mOffset - surface.getLeft() + getPaddingLeft());
		}
		layoutDragViews();
	}

	/** Places the revealed views for the surface's offset and the show mode */
	private void layoutDragViews() {
		View surface = getSurfaceView();
		if (surface == null) {
			return;
		}
		View leftView = mDragViews.get(DragEdge.Left);
		if (leftView != null && leftView != surface) {
			// PullOut keeps the left view touching the surface's left edge, and LayDown pins it at
			// the padded left. Tops and bottoms stay as FrameLayout placed them.
			int l = mShowMode == ShowMode.PullOut ? surface.getLeft() - leftView.getMeasuredWidth() : getPaddingLeft();
			leftView.layout(l, leftView.getTop(), l + leftView.getMeasuredWidth(), leftView.getBottom());
		}
		View rightView = mDragViews.get(DragEdge.Right);
		if (rightView != null && rightView != surface) {
			int l = mShowMode == ShowMode.PullOut ? surface.getRight() : getWidth() - getPaddingRight() - rightView.getMeasuredWidth();
			rightView.layout(l, rightView.getTop(), l + rightView.getMeasuredWidth(), rightView.getBottom());
		}
	}

	private boolean isSwipeEnabled() {
		return getLeftRange() > 0 || getRightRange() > 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Without any range, touches pass to the children as in a plain FrameLayout.
		return isSwipeEnabled() && mDragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isSwipeEnabled()) {
			return super.onTouchEvent(event);
		}
		mDragHelper.processTouchEvent(event);
		// Returning true keeps the rest of the gesture coming to the drag helper.
		return true;
	}

	@Override
	public void computeScroll() {
		// Continues the settle animation started in onViewReleased, one frame at a time.
		if (mDragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	/**
	 * Drags the surface view between its closed and open positions
	 */
	private class DragCallback extends ViewDragHelper.Callback {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			return child == getSurfaceView();
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			// ViewDragHelper only starts a horizontal drag over clickable children when this is
			// above zero.
			return getLeftRange() + getRightRange();
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			int start = getPaddingLeft();
			// E.g. with padding 0, a Left view 80 wide and a Right view 120 wide, the surface's
			// left stays within -120 to 80.
			return Math.max(start - getRightRange(), Math.min(start + getLeftRange(), left));
		}

		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			return child.getTop();
		}

		@Override
		public void onViewCaptured(View capturedChild, int activePointerId) {
			if (getParent() != null) {
				// Stops a scrolling parent list from taking over once a drag has started.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			// Measured from the left padding, 0 when closed.
			mOffset = left - getPaddingLeft();
			layoutDragViews();
			invalidate();
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			int target = 0;
			// A side opens only when dragged past half its width, otherwise the surface closes.
			// Velocity is not used. E.g. with right range 120, an offset of -70 settles at -120
			// and -50 goes back to 0.
			if (mOffset > 0 && mOffset > getLeftRange() / 2) {
				target = getLeftRange();
			} else if (mOffset < 0 && -mOffset > getRightRange() / 2) {
				target = -getRightRange();
			}
			mDragHelper.settleCapturedViewAt(getPaddingLeft() + target, releasedChild.getTop());
			invalidate();
		}
	}
}
