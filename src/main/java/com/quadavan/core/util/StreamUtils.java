/*
 * Stream and storage helpers that catch IOExceptions and print their stack traces. readFully
 * collects a whole stream as UTF-8 text and returns null on a read error, and read is the same
 * call. write sends UTF-8 bytes and flushes. Both readFully and write close the stream they are
 * given in every case, so callers cannot reuse it afterwards.
 */
package com.quadavan.core.util;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream and storage helpers: read a stream as UTF-8 text, write text, locate and delete directories.
 */
public class StreamUtils {

    public static String read(InputStream inputStream) {
        return readFully(inputStream);
    }

    public static String readFully(InputStream inputStream) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoding happens once at the end, so a multi-byte character split across two
            // 4096-byte reads is still decoded correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void write(OutputStream outputStream, String text) {
        try {
            outputStream.write(text.getBytes("UTF-8"));
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String getStorageDirectory(Context context) {
        // This is the app's internal files directory, whereas getStoragePath returns the external
        // storage root.
        return context.getFilesDir().getAbsolutePath();
    }

    public static String getStoragePath(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static void deleteRecursively(File file) {
        // listFiles returns null for a plain file or an unreadable directory, which ends the
        // recursion there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // Children are deleted first because a directory must be empty before it can be deleted;
        // the result of delete is not checked.
        file.delete();
    }
}
