package com.ralberex.custom.stickylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A ListView that, pulled down at its top, shows a refresh header with a spinner; pulled far enough and
 * released, it calls its OnRefreshListener and keeps the spinner until onRefreshComplete()
 */
public class PullListView extends ListView {

	/**
	 * Told when the list is pulled to refresh
	 */
	public interface OnRefreshListener {

		void onRefresh();
	}

	/** Finger travel per pixel the header grows */
	private static final float PULL_RESISTANCE = 2f;

	private final FrameLayout mRefreshHeader;

	private final ProgressBar mSpinner;

	/** Header height at which a release refreshes */
	private final int mRefreshHeight;

	private OnRefreshListener mOnRefreshListener;

	private boolean mRefreshing = false;

	private boolean mPulling = false;

	private float mDownY = -1;

	private int mPullHeight = 0;

	private final int mTouchSlop;

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60dp, for example 180 px at density 3.
		mRefreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshHeader = new FrameLayout(context);
		// Height 0 with the spinner gone keeps the header hidden. It is added unselectable, in the
		// constructor, before any adapter is set.
		mRefreshHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		mSpinner = new ProgressBar(context);
		mSpinner.setVisibility(GONE);
		mRefreshHeader.addView(mSpinner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		addHeaderView(mRefreshHeader, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	/**
	 * Hides the refresh header once the refresh is done
	 */
	public void onRefreshComplete() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	/**
	 * @param height
	 *            height of the refresh header, 0 to hide it (with its spinner gone it measures 0)
	 */
	private void setHeaderHeight(int height) {
		mPullHeight = height;
		mSpinner.setVisibility(height > 0 ? VISIBLE : GONE);
		AbsListView.LayoutParams params = (AbsListView.LayoutParams) mRefreshHeader.getLayoutParams();
		params.height = height;
		mRefreshHeader.setLayoutParams(params);
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no listener or a refresh running, the list behaves as a plain ListView.
		if (mOnRefreshListener == null || mRefreshing) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// -1 means this method saw no DOWN for the gesture, so the first MOVE serves as its
			// start.
			if (mDownY < 0) {
				mDownY = ev.getY();
			}
			float pull = (ev.getY() - mDownY) / PULL_RESISTANCE;
			// A pull starts only at the top of the list, past the touch slop. Once started, it
			// follows the finger for as long as the finger stays below its start point.
			if (pull > 0 && (mPulling || (isAtTop() && ev.getY() - mDownY > mTouchSlop))) {
				if (!mPulling) {
					mPulling = true;
					// the list stops tracking this gesture (no scroll, click or long press)
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				// The cast truncates fractional pixels.
				setHeaderHeight((int) pull);
				return true;
			}
			// Moving back above the start point ends the pull and hides the header. The gesture
			// restarts from here, so a new pull must again pass the slop at the top.
			if (mPulling) {
				mPulling = false;
				setHeaderHeight(0);
				mDownY = ev.getY();
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDownY = -1;
			if (mPulling) {
				mPulling = false;
				// Only a release counts. A cancelled gesture never refreshes, and the header stays
				// at the refresh height until onRefreshComplete.
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && mPullHeight >= mRefreshHeight) {
					mRefreshing = true;
					setHeaderHeight(mRefreshHeight);
					mOnRefreshListener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
