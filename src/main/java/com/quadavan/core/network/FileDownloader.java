/*
 * Downloads one URL into one file path when run, reporting through an optional DownloadListener.
 * The listener is told when the download starts (with whether the file already existed), after
 * each buffer written, and then on completion, or on error for any IOException. The listener must
 * be set before run begins, since run reads it at each step. Only HTTP 200 is accepted, and the
 * body is streamed in 8 KB chunks straight into the destination, replacing any existing content.
 */
package com.quadavan.core.network;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a file; run it on a thread and listen for its progress.
 */
public class FileDownloader implements Runnable {

    public interface DownloadListener {
        void onDownloadStarted(String url, boolean fileExists);

        void onDownloadProgress(String url, int downloaded, int total);

        void onDownloadCompleted(String url, String path);

        void onDownloadError(Exception e);
    }

    private final String url;
    private final String destinationPath;
    private DownloadListener listener;

    public FileDownloader(String url, String destinationPath) {
        this.url = url;
        this.destinationPath = destinationPath;
    }

    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    public String getDestinationPath() {
        return destinationPath;
    }

    @Override
    public void run() {
        File file = new File(destinationPath);
        if (listener != null) {
            // fileExists is checked before anything is written, so it reports whether an earlier
            // copy was present; the download proceeds either way.
            listener.onDownloadStarted(url, file.exists());
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (NetworkSettings.userAgentProvider != null && NetworkSettings.userAgentProvider.getUserAgent() != null) {
                connection.setRequestProperty("User-Agent", NetworkSettings.userAgentProvider.getUserAgent());
            }
            int code = connection.getResponseCode();
            // Any status other than 200, such as 204 or 404, becomes an IOException that reaches
            // onDownloadError.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            // total is -1 when the server sends no length, and the progress callbacks then receive
            // -1 as total.
            int total = connection.getContentLength();
            File parent = file.getParentFile();
            // Missing parent directories are created; if mkdirs fails, the FileOutputStream below
            // throws FileNotFoundException, which is an IOException.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int downloaded = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    // downloaded is the running byte count; for example, a 20000-byte body read in
                    // full buffers reports progress as 8192, 16384 and then 20000.
                    downloaded += read;
                    if (listener != null) {
                        listener.onDownloadProgress(url, downloaded, total);
                    }
                }
            } finally {
                // Closing in finally releases both streams even when a read or write throws,
                // before the exception reaches the catch.
                out.close();
                in.close();
            }
            if (listener != null) {
                listener.onDownloadCompleted(url, destinationPath);
            }
        } catch (IOException e) {
            if (listener != null) {
                listener.onDownloadError(e);
            }
        } finally {
            if (connection != null) {
                // The connection is disconnected after success and after an IOException alike.
                connection.disconnect();
            }
        }
    }
}
