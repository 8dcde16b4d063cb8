/*
 * Scans a single file into the system media store. The constructor connects to the scanner, the
 * connection callback starts the scan of the file, and the completion callback disconnects.
 */
package com.ralberex.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class SingleMediaScanner {

	private MediaScannerConnection mMs;
	private File mFile;
	
	public SingleMediaScanner(Context context, File f) {
		// The file must be set before connecting, because the connection callback reads it.
		mFile = f;
		mMs = new MediaScannerConnection(context, mMediaScannerConnectionClient);
		mMs.connect();
	}
	
	/**
	 * Field initializers run before the constructor body, so this client already exists when the
	 * constructor passes it to the connection.
	 */
	private final MediaScannerConnection.MediaScannerConnectionClient mMediaScannerConnectionClient = new MediaScannerConnection.MediaScannerConnectionClient() {
		
		@Override
		public void onScanCompleted(String path, Uri uri) {
			mMs.disconnect();
		}
		
		@Override
		public void onMediaScannerConnected() {
			mMs.scanFile(mFile.getAbsolutePath(), null);
		}
	};
}
