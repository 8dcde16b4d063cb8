/*
 * Runs HTTP requests off the main thread and hands each JSON answer, with a one-byte error code,
 * to a JSONCallback on the main thread. postData, postMultipart and getData check connectivity and
 * then run a Request on the shared pool. postMultipartWithProgress does the same through an
 * AsyncTask that turns CustomMultiPartEntity's byte counts into upload percentages. Every Request
 * passes its URL through serverUrl, opens one HttpURLConnection, writes a body only when a content
 * type is known, and parses a 200 answer into a JSONObject. Callbacks never run inside the calling
 * method, even when the error is known at once.
 */
package com.ralberex.model;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.ralberex.app.alarm.CreatAlarmFinalActivity;
import com.ralberex.custom.CircularProgressBarWithPrg;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.NetworkUtils;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP client of the app: form and multipart POSTs and GETs whose JSON answer is handed back on the main thread.
 * Error codes: 0 answer read, 1 no network, 2 server not reachable, 3 HTTP status other than 200, 4 answer not JSON.
 * System property "ralberex.server" (a base URL) replaces the scheme, host and port of every URL when set.
 */
public class CloudAdapter {

	/**
	 * Error codes handed to JSONCallback; success is the literal 0, which has no constant.
	 */
	private static final byte NO_NETWORK = 1;
	private static final byte NOT_REACHABLE = 2;
	private static final byte BAD_STATUS = 3;
	private static final byte NOT_JSON = 4;

	/**
	 * Milliseconds: 30 s to open the connection and 60 s for any single read of the answer.
	 */
	private static final int CONNECT_TIMEOUT = 30000;
	private static final int READ_TIMEOUT = 60000;
	/**
	 * Shared by every instance; a cached pool starts a new thread when none is idle, so concurrent
	 * requests are not queued behind one another.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	/**
	 * Used for the connectivity check by getData and postMultipartWithProgress; postData and
	 * postMultipart check the Context they are given instead.
	 */
	private Context mContext;
	/**
	 * Bound to the main looper, so deliver runs callbacks on the UI thread whatever thread calls
	 * it.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public interface JSONCallback {
		void getJsonData(byte error, JSONObject data);
	}

	public CloudAdapter(Context context) {
		mContext = context;
	}

	/** POSTs the fields as application/x-www-form-urlencoded (UTF-8). */
	public void postData(Context context, final String url, List<NameValuePair> params, final JSONCallback callback) {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			deliver(callback, NO_NETWORK, null);
			return;
		}
		// Encoded on the caller's thread before the task starts; for example, name "a b" with a
		// null value becomes "a+b=", and pairs are joined with "&".
		final StringBuilder body = new StringBuilder();
		try {
			for (NameValuePair pair : params) {
				if (body.length() > 0)
					body.append('&');
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
		} catch (IOException e) {
			deliver(callback, NOT_JSON, null);
			return;
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Request request = new Request(url);
				// Passing a non-null content type is what makes run write the body.
				request.run("POST", "application/x-www-form-urlencoded; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8), null);
				deliver(callback, request.error, request.result);
			}
		});
	}

	/** POSTs the multipart body as it is. */
	public void postMultipart(Context context, final String url, final MultipartEntity entity, final JSONCallback callback) {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			deliver(callback, NO_NETWORK, null);
			return;
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Request request = new Request(url);
				// The content type is null here because run takes it, with its boundary, from the
				// entity.
				request.run("POST", null, null, entity);
				deliver(callback, request.error, request.result);
			}
		});
	}

	/** POSTs the multipart body in a task that shows the upload percentage on the progress bar. */
	public postMultipartWithProgress postMultipartWithProgress(CircularProgressBarWithPrg prg, String url, CustomMultiPartEntity entity,
			JSONCallback callback, CreatAlarmFinalActivity.ProgressCallBack progressCallBack) {
		// The task is built before the check so the caller always gets a task back, even when it
		// never starts and only the no-network callback arrives.
		postMultipartWithProgress task = new postMultipartWithProgress(prg, url, entity, callback, progressCallBack);
		if (!NetworkUtils.isNetworkAvailable(mContext)) {
			deliver(callback, NO_NETWORK, null);
			return task;
		}
		// Runs on the shared pool rather than AsyncTask's default serial executor, so uploads run
		// alongside other requests.
		task.executeOnExecutor(EXECUTOR);
		return task;
	}

	/** GETs the URL; an answer that is a JSON array comes back as {"data1": [...]}. */
	public void getData(final String url, final JSONCallback callback) {
		if (!NetworkUtils.isNetworkAvailable(mContext)) {
			deliver(callback, NO_NETWORK, null);
			return;
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Request request = new Request(url);
				// With no content type and no body, run skips the output stream.
				request.run("GET", null, null, null);
				deliver(callback, request.error, request.result);
			}
		});
	}

	/**
	 * Returns quietly for a null callback; otherwise it posts to the main thread, so the callback
	 * runs after the caller's method has returned.
	 */
	private void deliver(final JSONCallback callback, final byte error, final JSONObject data) {
		if (callback == null)
			return;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.getJsonData(error, data);
			}
		});
	}

	/** The URL with the scheme, host and port of the "ralberex.server" setting, when it is set. */
	static String serverUrl(String url) {
		// A trailing "/" on the setting is cut, then URL.getFile() appends the original's path and
		// query; for "/api/list?page=2" the result is the setting plus "/api/list?page=2". Any
		// fragment is dropped, and a URL that fails to parse comes back unchanged, since
		// MalformedURLException is an IOException.
		String server = System.getProperty("ralberex.server");
		if (server == null || server.length() == 0)
			return url;
		try {
			URL original = new URL(url);
			if (server.endsWith("/"))
				server = server.substring(0, server.length() - 1);
			return server + original.getFile();
		} catch (IOException e) {
			return url;
		}
	}

	/** Upload task returned by postMultipartWithProgress; cancel with cancel(true) and cancelHttpRequest(). */
	public class postMultipartWithProgress extends AsyncTask<Void, Integer, Request> {

		private CircularProgressBarWithPrg prg;
		private CustomMultiPartEntity entity;
		private JSONCallback callback;
		private CreatAlarmFinalActivity.ProgressCallBack progressCallBack;
		private Request request;

		postMultipartWithProgress(CircularProgressBarWithPrg prg, String url, CustomMultiPartEntity entity, JSONCallback callback,
				CreatAlarmFinalActivity.ProgressCallBack progressCallBack) {
			this.prg = prg;
			this.entity = entity;
			this.callback = callback;
			this.progressCallBack = progressCallBack;
			// Built in the constructor, so cancelHttpRequest has a Request to reach from the main
			// thread before and during the upload.
			request = new Request(url);
		}

		@Override
		protected Request doInBackground(Void... params) {
			// Read once before writing; a length of zero or less reports 0 percent throughout. For
			// example, 512 of 2048 bytes gives 25.
			final long totalSize = entity.getContentLength();
			entity.setProgressListener(new CustomMultiPartEntity.ProgressListener() {
				// Only a change in whole percent is published, so many small writes within one
				// percent cause a single UI update.
				private int lastPercent = -1;

				@Override
				public void transferred(long num) {
					int percent = totalSize > 0 ? (int) ((num * 100) / totalSize) : 0;
					if (percent != lastPercent) {
						lastPercent = percent;
						publishProgress(percent);
					}
				}
			});
			// Runs on the pool thread; the listener fires from inside entity.writeTo, which run
			// calls.
			request.run("POST", null, null, entity);
			return request;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (prg != null) {
				prg.setProgress(values[0]);
				prg.setTitle(values[0] + "%");
			}
			if (progressCallBack != null)
				progressCallBack.onProgressUpdate(values[0]);
		}

		@Override
		protected void onPostExecute(Request result) {
			// After cancel(true), AsyncTask calls onCancelled instead of this method, so a
			// cancelled upload reaches no callback.
			if (callback != null)
				callback.getJsonData(result.error, result.result);
		}

		/**
		 * Disconnects the connection run has opened, if any, from whichever thread calls it.
		 */
		public void cancelHttpRequest() {
			request.cancel();
		}
	}

	/** One HTTP exchange; leaves the error code and the JSON answer. */
	static class Request {

		private final String url;
		/**
		 * Written by run on the pool thread and read by cancel on another thread; volatile makes
		 * the newest connection visible to cancel.
		 */
		private volatile HttpURLConnection connection;
		/**
		 * Stays NOT_REACHABLE until run records another code.
		 */
		byte error = NOT_REACHABLE;
		JSONObject result;

		Request(String url) {
			this.url = serverUrl(url);
		}

		/**
		 * The status is checked before the body: anything but 200 sets BAD_STATUS, and a
		 * connection, timeout or write failure sets NOT_REACHABLE. Parsing happens after the
		 * finally block has disconnected, because the whole answer is already held in a String.
		 */
		void run(String method, String contentType, byte[] body, MultipartEntity entity) {
			String answer;
			try {
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(CONNECT_TIMEOUT);
				connection.setReadTimeout(READ_TIMEOUT);
				connection.setRequestMethod(method);
				// The entity's own Content-Type header replaces the argument; a known length
				// streams in fixed-length mode, otherwise chunked mode with the default chunk
				// size.
				if (entity != null) {
					contentType = entity.getContentType().getValue();
					long length = entity.getContentLength();
					if (length >= 0)
						connection.setFixedLengthStreamingMode(length);
					else
						connection.setChunkedStreamingMode(0);
				}
				// Only requests with a content type send a body; GET passes null and skips this
				// block.
				if (contentType != null) {
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", contentType);
					OutputStream out = connection.getOutputStream();
					if (entity != null)
						entity.writeTo(out);
					else
						out.write(body);
					out.close();
				}
				int status = connection.getResponseCode();
				if (status != HttpURLConnection.HTTP_OK) {
					LogUtils.errorMsg(url + " answered " + status);
					error = BAD_STATUS;
					return;
				}
				answer = read(connection.getInputStream());
			} catch (IOException e) {
				LogUtils.errorMsg(url + " " + e);
				error = NOT_REACHABLE;
				return;
			} finally {
				if (connection != null)
					connection.disconnect();
			}
			// The answer is trimmed first; " [1,2] " becomes {"data1":[1,2]}, while an object
			// answer is parsed as it is.
			try {
				String text = answer.trim();
				if (text.startsWith("[")) {
					result = new JSONObject();
					result.put("data1", new JSONArray(text));
				} else {
					result = new JSONObject(text);
				}
				error = 0;
			} catch (JSONException e) {
				LogUtils.errorMsg(url + " answer is not JSON");
				error = NOT_JSON;
			}
		}

		void cancel() {
			// The field is read once, so the null check and the disconnect act on the same
			// connection.
			HttpURLConnection current = connection;
			if (current != null)
				current.disconnect();
		}

		/**
		 * Reads to the end of the stream in 4 KB chunks and decodes all the bytes at once, so a
		 * multi-byte UTF-8 character split across two chunks still decodes correctly.
		 */
		private static String read(InputStream in) throws IOException {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
				bytes.write(buffer, 0, n);
			in.close();
			return bytes.toString("UTF-8");
		}
	}
}
