/*
 * Static file helpers: copying between streams, deleting a file under the app's private files
 * directory, and saving a bitmap as JPEG.
 */
package com.quadavan.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers: copy a stream, delete a file of the app's files directory, save a bitmap.
 */
public class FileUtils {

    /**
     * Copies in 4 KB chunks until end of stream. Neither stream is closed; the caller owns both.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public static boolean deleteFile(Context context, String directory, String fileName) {
        // The path is filesDir/directory/fileName. The result is false when nothing was deleted.
        File file = new File(context.getFilesDir() + File.separator + directory, fileName);
        return file.delete();
    }

    public static void saveBitmapAsJpeg(String path, Bitmap bitmap) {
        File file = new File(path);
        // Creates missing parent directories. If that fails, FileOutputStream throws
        // FileNotFoundException, which the catch below handles.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                // Quality 100 is the highest JPEG quality. JPEG has no alpha channel, so
                // transparency is lost.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                // The stream is closed even when compress throws.
                out.close();
            }
        } catch (IOException e) {
            BKUtilLogger.showErrorLog("bk_test", "could not save bitmap: " + path, e);
        }
    }
}
