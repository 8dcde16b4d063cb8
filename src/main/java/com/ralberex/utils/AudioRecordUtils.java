/*
 * Manages one MediaRecorder per recording. startRecording builds the output path and starts
 * microphone capture, and stopRecording finalizes and releases the recorder. The path stays
 * available until deleteFile or resetFile clears it.
 */
package com.ralberex.utils;

import android.media.MediaRecorder;

import com.ralberex.RalberexConstants;

import java.io.File;
import java.io.IOException;

/**
 * @desc Records voice messages into the sent-audio folder.
 */
public class AudioRecordUtils implements RalberexConstants {

	private MediaRecorder mRecorder = null;
	private String mFilePath = null;

	public void startRecording(String name) {
		if (!RALBEREX_AUDIO_SENT_DIRECTORY.exists())
			RALBEREX_AUDIO_SENT_DIRECTORY.mkdirs();
		// With the name "msg1" the file is msg1.mp3 in the sent-audio folder, even though the
		// recorder writes an MPEG-4 container with AAC audio.
		mFilePath = RALBEREX_AUDIO_SENT_DIRECTORY + File.separator + name + ".mp3";
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mRecorder.setOutputFile(mFilePath);
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException | RuntimeException e) {
			LogUtils.errorMsg("startRecording " + e.getMessage());
			// On failure the recorder is released and nulled, so stopRecording then does nothing;
			// mFilePath still holds the path.
			mRecorder.release();
			mRecorder = null;
		}
	}

	public void stopRecording() {
		if (mRecorder != null) {
			try {
				// stop() throws a RuntimeException when no valid audio was captured; the recorder
				// is released either way.
				mRecorder.stop();
			} catch (RuntimeException e) {
				LogUtils.errorMsg("stopRecording " + e.getMessage());
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	public String getFilePath() {
		return mFilePath;
	}

	public void deleteFile() {
		if (mFilePath != null)
			new File(mFilePath).delete();
		mFilePath = null;
	}

	public void resetFile() {
		mFilePath = null;
	}
}
