/*
 * Sends each NetworkRequest on a shared cached thread pool. perform opens an HttpURLConnection and
 * applies the method, timeouts and headers. It then writes either a multipart file upload or a
 * JSON body and reads the response. Each outcome, an IOException included, becomes a status, a
 * response object and an error text that reach the listener once, on the pool thread. Listeners
 * therefore switch threads themselves before touching UI. sendRequest only forwards to execute.
 */
package com.quadavan.networking;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quadavan.core.network.NetworkSettings;
import com.quadavan.core.util.StreamUtils;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.NamedThreadFactory;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's HTTP requests on a background thread and reports each result to its listener
 * on that thread.
 */
public class NetworkClient {

    /**
     * A cached pool creates threads on demand and reuses idle ones, so requests run concurrently
     * with no fixed limit.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(new NamedThreadFactory("BKNetwork"));

    public static void execute(final NetworkRequest request, final NetworkResponseListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                perform(request, listener);
            }
        });
    }

    public static void sendRequest(NetworkRequest request, NetworkResponseListener listener) {
        execute(request, listener);
    }

    private static void perform(NetworkRequest request, NetworkResponseListener listener) {
        // The id reported to the listener is the tag, else the file name, else the URL.
        String id = request.getTag() != null ? request.getTag()
                : (request.getFileName() != null ? request.getFileName() : request.getUrl());
        int status;
        Object response = null;
        String error = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setRequestMethod(request.getMethod());
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // Applied after the request's own headers, so it replaces any User-Agent set on the
            // request.
            if (NetworkSettings.userAgentProvider != null && NetworkSettings.userAgentProvider.getUserAgent() != null) {
                connection.setRequestProperty("User-Agent", NetworkSettings.userAgentProvider.getUserAgent());
            }
            // A file takes precedence: when both a file and a body are set, the body is not sent.
            if (request.getFile() != null) {
                writeMultipart(connection, request);
            } else if (request.getBody() != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(request.getBody().getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // Only 2xx codes count as success and give status 0.
            if (code >= 200 && code < 300) {
                if (request.isImage()) {
                    InputStream in = connection.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    response = bitmap;
                    // A body that BitmapFactory cannot decode is reported as status -1 with a null
                    // response and an "Invalid image" error.
                    status = bitmap != null ? 0 : -1;
                    if (bitmap == null) {
                        error = "Invalid image: " + request.getUrl();
                    }
                } else {
                    response = StreamUtils.readFully(connection.getInputStream());
                    status = 0;
                }
            } else {
                // For other codes, e.g. 404, the status is the HTTP code itself, and the server's
                // error body text is passed as the response when there is one.
                status = code;
                InputStream errorStream = connection.getErrorStream();
                response = errorStream != null ? StreamUtils.readFully(errorStream) : null;
                error = "HTTP " + code + " " + connection.getResponseMessage();
            }
        } catch (IOException e) {
            // Connection failures, timeouts after 30 s and read errors all give status -1, the
            // same value as an undecodable image.
            status = -1;
            error = e.getMessage();
            BKUtilLogger.showErrorLog("bk_test", "request failed: " + request.getUrl(), e);
        } finally {
            if (connection != null) {
                // The body is already read into memory by now, so disconnecting before the
                // listener call loses nothing.
                connection.disconnect();
            }
        }
        if (listener != null) {
            listener.onResponse(request.getRequestId(), id, status, response, error);
        }
    }

    private static void writeMultipart(HttpURLConnection connection, NetworkRequest request) throws IOException {
        // A random boundary with the dashes removed makes it unlikely that the file bytes contain
        // the delimiter.
        String boundary = "----BK" + UUID.randomUUID().toString().replace("-", "");
        String fileName = request.getFileName() != null ? request.getFileName() : request.getFile().getName();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        DataOutputStream out = new DataOutputStream(connection.getOutputStream());
        out.writeBytes("--" + boundary + "\r\n");
        out.writeBytes("Content-Disposition: form-data; name=\"" + request.getFileField() + "\"; filename=\"" + fileName + "\"\r\n");
        // The part is always declared as application/json, whatever the file holds.
        out.writeBytes("Content-Type: application/json\r\n\r\n");
        InputStream in = new FileInputStream(request.getFile());
        try {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        // The final boundary carries the two trailing dashes that end the multipart body.
        out.writeBytes("\r\n--" + boundary + "--\r\n");
        out.close();
    }
}
