package com.ralberex.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A video view that tells its PlayPauseListener when playback starts or pauses (e.g. from its media controller)
 */
public class CustomVideoView extends VideoView {

	private PlayPauseListener mListener;

	/**
	 * Told when the video starts or pauses
	 */
	public interface PlayPauseListener {

		void onPlay();

		void onPause();
	}

	public CustomVideoView(Context context) {
		super(context);
	}

	public CustomVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Passing null stops the callbacks.
	 */
	public void setPlayPauseListener(PlayPauseListener listener) {
		mListener = listener;
	}

	/**
	 * The listener is told after the video view acts. This also happens when a media controller
	 * starts or pauses playback, since the controller calls these methods.
	 */
	@Override
	public void start() {
		super.start();
		if (mListener != null) {
			mListener.onPlay();
		}
	}

	@Override
	public void pause() {
		super.pause();
		if (mListener != null) {
			mListener.onPause();
		}
	}
}
