/*
 * Runs on its own thread: it opens the URL, reports the size, streams the body to a file in the
 * given folder in 4 KB chunks, and posts progress and completion to the handler. Each caught
 * exception instead sends one error message with text taken from the parent activity.
 */
package com.ralberex.utils;

import android.os.Handler;
import android.os.Message;

import com.ralberex.BaseActivity;
import com.ralberex.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * @desc Downloads one media file into a folder, reporting to the handler like AssetDownloaderThread
 * (1004 start, 1000 name and size in KB, 1002 percent, 1001 done, 1005 error message).
 */
public class FileDownloaderThread extends Thread {

	private static final int DOWNLOAD_BUFFER_SIZE = 4096;

	private BaseActivity parentActivity;
	private String downloadUrl;
	private File directory;
	private String fileName;
	private Handler handler;

	public FileDownloaderThread(BaseActivity parentActivity, String downloadUrl, File directory, String fileName, Handler handler) {
		this.parentActivity = parentActivity;
		this.downloadUrl = downloadUrl;
		this.directory = directory;
		this.fileName = fileName;
		this.handler = handler;
	}

	@Override
	public void run() {
		handler.sendMessage(Message.obtain(handler, 1004, 0, 0, downloadUrl));
		try {
			URL url = new URL(downloadUrl);
			URLConnection conn = url.openConnection();
			conn.setUseCaches(false);
			// getContentLength returns -1 when the length is unknown; integer division turns that
			// into 0 KB, so progress then stays 0. Files under 1 KB also give 0.
			int fileSizeInKB = conn.getContentLength() / 1024;
			handler.sendMessage(Message.obtain(handler, 1000, fileSizeInKB, 0, fileName));

			if (!directory.exists())
				directory.mkdirs();
			File outFile = new File(directory, fileName);
			BufferedInputStream inStream = new BufferedInputStream(conn.getInputStream());
			BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(outFile), DOWNLOAD_BUFFER_SIZE);
			byte data[] = new byte[DOWNLOAD_BUFFER_SIZE];
			int numread;
			int totalRead = 0;
			while ((numread = inStream.read(data, 0, data.length)) >= 0) {
				outStream.write(data, 0, numread);
				totalRead += numread;
				// The percentage uses whole kilobytes: for 10,000 bytes (9 KB), the first
				// 4096-byte chunk gives 4 * 100 / 9 = 44. One message is sent per chunk even if
				// the percentage has not changed.
				int percentage = fileSizeInKB > 0 ? ((totalRead / 1024) * 100) / fileSizeInKB : 0;
				handler.sendMessage(Message.obtain(handler, 1002, percentage, 0));
			}
			outStream.close();
			inStream.close();
			handler.sendMessage(Message.obtain(handler, 1001, 0, 0, outFile.getAbsolutePath()));
		} catch (MalformedURLException mue) {
			mue.printStackTrace();
			// Caught before the general Exception so each cause gets its own message; a
			// FileNotFoundException can come from creating the output file or from the
			// connection's input stream.
			handler.sendMessage(Message.obtain(handler, 1005, 0, 0, parentActivity.getString(R.string.error_message_bad_url)));
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
			handler.sendMessage(Message.obtain(handler, 1005, 0, 0, parentActivity.getString(R.string.error_message_file_not_found)));
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendMessage(Message.obtain(handler, 1005, 0, 0, parentActivity.getString(R.string.error_message_general)));
		}
	}
}
